/*
 * Builds a display group from a freshly synced tree, first reconciling that tree with a snapshot
 * file kept beside the context's file. runWith drives execute, which gets a session from
 * prepareTarget. prepareTarget calls buildSession, merges metadata from the snapshot's matching
 * node via findNode and mergeNode, then waitForResult runs the sync on a single-thread executor.
 * execute then renames children under a shared prefix when debug logging is on, calls buildGroup
 * and runs a GroupLoader on the result. All text comes from a string table decoded once in the
 * static initializer.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;

public class TaskRunner extends BaseTask {

  /**
   * Assigned from slot 25 of the decoded table once decoding ends, so it is only usable after
   * class initialization.
   */
  private static final String MESSAGE_ENTRY;

  public TaskRunner(TaskContext context) {
    super(context);
  }

  @Override
  public void setState(ColorPalette state) {
    this.state = state;
  }

  /**
   * Defaults to the no-op listener so buildSession can always hand the session a non-null
   * listener.
   */
  private BiConsumer<Long, Long> progressListener = Progress.NO_OP;

  private long bytesDone;
  private long bytesTotal;
  /**
   * Filled only by the static block. Every later lookup uses a fixed index into this array.
   */
  private final static String[] messages;

  // Decodes the message table.
  static {
    // The array has 31 slots, matching the highest index read elsewhere (30).
    String[] strings = new String[31];
    int count = 0;
    String data = "";
    int length = data.length();
    char size = 24;
    int pos = -1;
    decode:
    while (true) {
      // The first segment's characters are XORed with key 64. After the jump below, the second
      // segment uses key 50.
      int key = 64;
      if (data.isEmpty()) break;
      // Each chunk starts after a length character. pos is pre-incremented past it, and size, the
      // char read there, gives the chunk length.
      String chunk = data.substring(++pos, pos + size);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int k = 0;
        do {
          int mask;
          // The mask repeats every seven characters, so index 7 reuses index 0's mask (37), index
          // 8 reuses index 1's (49), and so on.
          switch (k % 7) {
            case 0:
              mask = 37;
              break;
            case 1:
              mask = 49;
              break;
            case 2:
              mask = 97;
              break;
            case 3:
              mask = 37;
              break;
            case 4:
              mask = 9;
              break;
            case 5:
              mask = 15;
              break;
            default:
              mask = 33;
              break;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        } while (++k < chars.length);
        // Interning lets equal table entries share one instance.
        String value = new String(chars).intern();
        switch (mode) {
          case 0:
            strings[count++] = value;
            if ((pos += size) < length) {
              size = data.charAt(pos);
              break;
            }
            break decode;
          default:
            // In the first segment each chunk continues the outer loop. At its end the second
            // segment's data and starting size replace the first's, and mode switches to 0.
            strings[count++] = value;
            if ((pos += size) < length) {
              size = data.charAt(pos);
              continue decode;
            }
            data = "";
            length = data.length();
            size = 31;
            pos = -1;
            break;
        }
        key = 50;
        chunk = data.substring(++pos, pos + size);
        mode = 0;
      }
    }
    messages = strings;
    MESSAGE_ENTRY = messages[25];
  }

  /**
   * Registers the runner's first and second results with the context only after execute returns,
   * including when it returns null.
   */
  public static Group runWith(TaskContext context) {
    TaskRunner runner = new TaskRunner(context);
    Group group = runner.execute();
    context.register(runner.getFirst(), runner.getSecond());
    return group;
  }

  @Override
  public Group execute() {
    String pullUpOnlyChild = System.getProperty(debug.PULL_UP_ONLY_CHILD.name());
    // Pull-up of an only child is enabled only when the system property equals table entry 28
    // exactly.
    SyncSession.pullUpOnlyChild = messages[28].equals(pullUpOnlyChild);
    // A null session, or a session without a root, yields a null group rather than an exception.
    SyncSession session = prepareTarget();
    if (session == null) {
      return null;
    }
    TreeNode rootNode = session.getRootNode();
    if (rootNode == null) {
      return null;
    }
    if (expandOnLoad) {
      rootNode.setExpanded(true);
    }
    if (SyncSession.debugLog) {
      AppLog.log.debug(messages[13]);
      if (rootNode.getChildren() != null) {
        // Strip a shared name prefix from the children when all of them have the same one.
        boolean usePathIdentifiers = true;
        String name = null;
        for (TreeNode ctx : rootNode.getChildren()) {
          if (!ctx.getName().contains("")) {
            usePathIdentifiers = false;
            break;
          }
          String prefix = ctx.getName().substring(0, ctx.getName().lastIndexOf(""));
          if (name == null) {
            name = prefix;
            continue;
          }
          // Prefixes are compared ignoring case, so the root takes the first child's casing.
          if (name.equalsIgnoreCase(prefix)) {
            continue;
          }
          usePathIdentifiers = false;
          break;
        }
        if (usePathIdentifiers && name != null) {
          rootNode.setName(name);
          for (TreeNode ctx : rootNode.getChildren()) {
            // Drops the shared prefix plus the single character after it from each child's name.
            ctx.setName(ctx.getName().substring(name.length() + 1));
          }
        }
      }
    }
    TaskContext somePressTo = getContext();
    boolean childIsUpdate = somePressTo.isEditable();
    boolean childSpecified = somePressTo.isVisible();
    boolean filterType = somePressTo.isLocked();
    Appearance2 view = somePressTo.getAppearance();
    // Depth, editability, visibility, lock state and filter all come from the same context
    // snapshot read above.
    Group group = buildGroup(getContext().getRoot(), rootNode, view, somePressTo.getDepth(),
        childIsUpdate, childSpecified, getContext().getMode(), session.projectionTypes, filterType, somePressTo.getFilter());
    if (somePressTo.getConfig().isEnabled()) {
      group.forEachGroup(n -> {
        if (!(n.isExpanded())) {
          n.setExpanded(false);
        }
      });
    }
    // run() is called directly, so loading finishes on this thread before the group is returned.
    new GroupLoader(group, getSource(), LoaderMode.RVM, childIsUpdate, childSpecified, true, somePressTo.getRetries(),
        somePressTo.getBatchSize(), view, null, somePressTo.getTimeout(), filterType, null,
        true, null, null, somePressTo.getFlags()).run();
    return group;
  }

  public SyncSession prepareTarget() {
    SyncSession session = buildSession();
    if (session == null) {
      return null;
    }
    TreeNode rootNode = session.getRootNode();
    if ((rootNode == null) || (CollectionUtils.isEmpty(rootNode.getChildren()))) {
      return null;
    }
    // With several children the whole root is matched against the snapshot. With exactly one
    // child, that child is matched instead.
    TreeNode target = (rootNode.getChildren().size() > 1) ? rootNode : rootNode.getChildren().get(0);
    File tempFile = tempFile();
    if (tempFile.exists()) {
      logMessage(LogLevel.INFO.getKey(), Messages.format(messages[1]) + tempFile.toString());
      if (ContextRegistry.getInstance().getActive() != null) {
        logMessage(LogLevel.INFO.getKey(), Messages.format(messages[2]) + ContextRegistry.getInstance().getActive());
      } else {
        logMessage(LogLevel.INFO.getKey(), Messages.format(messages[18]));
      }
      // The context's file is swapped to the snapshot so that ContextLoader reads it, and is
      // restored after merging.
      File cache = getContext().getFile();
      getContext().setFile(tempFile);
      LoadResult result = new ContextLoader(getContext()).load();
      if (result.getTree() == null) {
        logMessage(LogLevel.INFO.getKey(), Messages.format(messages[17]));
        return session;
      }
      RootNode previousSnapshot = result.getTree();
      String name = target.getName();
      // The snapshot is searched breadth-first for the first node whose name equals the target's.
      TreeNode fromSnapshot = TaskRunner.findNode(previousSnapshot, normalize -> normalize != null && name.equals(normalize.getName()));
      if (fromSnapshot == null) {
        logMessage(LogLevel.INFO.getKey(), Messages.format(messages[0], name));
      } else {
        mergeNode(target, applyRootRename(name, fromSnapshot));
      }
      getContext().setFile(cache);
    } else {
      logMessage(LogLevel.INFO.getKey(), Messages.format(messages[29]));
    }
    // The sync runs even when no snapshot exists or no node matched.
    waitForResult(session);
    return session;
  }

  /**
   * If the snapshot's first child carries the name in table entry 16, that child takes the given
   * name and is merged in place of the node passed in.
   */
  private TreeNode applyRootRename(@NotNull String name, @NotNull TreeNode target) {
    TreeNode firstChild = target.getChild(0);
    if (firstChild != null) {
      if (messages[16].equals(firstChild.getName())) {
        logMessage(LogLevel.WARN.getKey(), Messages.format(messages[12]));
        firstChild.setName(name);
        return firstChild;
      }
    }
    return target;
  }

  /** Traverse a tree to find the node described by the predicate supplied. */
  public @Nullable static TreeNode findNode(TreeNode root, Predicate<TreeNode> predicate) {
    Deque<TreeNode> queue = new ArrayDeque<>();
    queue.add(root);
    while (!(queue.isEmpty())) {
      TreeNode mechanic = queue.pollFirst();
      if (predicate.test(mechanic)) {
        return mechanic;
      }
      for (TreeNode seed : childrenOf(mechanic)) {
        queue.addLast(seed);
      }
    }
    return null;
  }

  @SneakyThrows
  public SyncSession buildSession() {
    TaskContext somePressTo = getContext();
    // The context is attached before the session is built from it.
    attach(somePressTo);
    App app = AppContext.getCurrentApp();
    SyncSession session = new SyncSession(getContext().getRoot(), app, somePressTo.getBatchSize(), true, true, somePressTo.getMode());
    try {
      if (state != null) {
        session.setState(state);
      }
    } catch (Exception e) {
      // identityException returns the same exception. @SneakyThrows lets a checked one propagate
      // without being declared.
      throw identityException(e);
    }
    session.eventBus = Application.getInstance();
    session.setListener(somePressTo.getListener());
    session.setProgressListener(progressListener);
    try {
      // A source the session rejects is logged and turns into a null session, which callers treat
      // as no result.
      session.setSource(getSource());
    } catch (Exception e) {
      AppLog.log.error(messages[27] + getSource());
      AppLog.log.error(AppLog.stackTraceOf(e));
      return null;
    }
    return session;
  }

  private boolean waitForResult(SyncSession session) {
    boolean success = false;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    // The sync is submitted before copyStateFrom runs, so the first and second states are read
    // without waiting for the future.
    Future<Boolean> result = session.submit(session.getRootNode(), executor);
    copyStateFrom(session);
    try {
      // Blocks for up to ten days. Both failure paths leave success false.
      success = result.get(10, TimeUnit.DAYS);
    } catch (InterruptedException e) {
      AppLog.log.error(AppLog.stackTraceOf(e));
      logMessage(LogLevel.ERROR.getKey(), TaskRunner.messages[7]);
      // Restores the interrupt flag that get() cleared.
      Thread.currentThread().interrupt();
    } catch (ExecutionException | TimeoutException e) {
      AppLog.log.error(messages[22] + target.file().getPath());
      AppLog.log.error(AppLog.stackTraceOf(e));
      logMessage(LogLevel.ERROR.getKey(), messages[21]);
    }
    return success;
  }

  private void copyStateFrom(SyncSession session) {
    stateA = session.getFirstState();
    stateB = session.getSecondState();
    // reset() runs after the two states are copied from the session.
    reset();
  }

  /** Returns a mutable copy of the node's children, empty when it has none. */
  public static List<TreeNode> childrenOf(TreeNode node) {
    List<TreeNode> children;
    if (CollectionUtils.isEmpty(node.getChildren())) {
      children = new ArrayList<>();
    } else {
      children = new ArrayList<>(node.getChildren());
    }
    return children;
  }

  /** Copies the metadata of a node with the same name and merges the children pairwise;
   * returns false when the names differ.
   */
  public boolean mergeNode(@NotNull TreeNode parentAttribute, @NotNull TreeNode injectedStatus) {
    if (!parentAttribute.getName().equals(injectedStatus.getName())) {
      return false;
    }
    AppLog.log.debug(messages[26] + parentAttribute.getDisplayPath() + messages[19] + injectedStatus.getDisplayPath());
    if (!(parentAttribute.getMeta().isChanged())) {
      AppLog.log.debug(messages[5] + parentAttribute.getDisplayPath());
    }
    parentAttribute.setMeta(injectedStatus.getMeta());
    if (parentAttribute.getChildren() == null || injectedStatus.getChildren() == null) {
      return true;
    }
    int sizeOfChildren = injectedStatus.getChildren() == null ? 0 : injectedStatus.getChildren().size();
    int sizeOfChildren2 = parentAttribute.getChildren() == null ? 0 : parentAttribute.getChildren().size();
    int unmatched = sizeOfChildren;
    int unmatched2 = sizeOfChildren2;
    // Each existing child is merged into the first same-named incoming child. Incoming children
    // are not consumed, so duplicate names can match the same one twice. Example: existing [a,b,c]
    // and incoming [a,c,d] match a and c, leaving one unmatched on each side.
    for (int j = 0; j < sizeOfChildren2; j++) {
      for (int k = 0; k < sizeOfChildren; k++) {
        if (mergeNode(parentAttribute.getChildren().get(j), injectedStatus.getChildren().get(k))) {
          unmatched--;
          unmatched2--;
          break;
        }
      }
    }
    // Links whose names equal an incoming child's name account for that child. setInstructions1
    // ends as the number of links with no such child.
    if (unmatched > 0 && !CollectionUtils.isEmpty(parentAttribute.getLinks())) {
      List<Link> serial = new ArrayList<>(parentAttribute.getLinks());
      int setInstructions1 = parentAttribute.getLinks() == null ? 0 : parentAttribute.getLinks().size();
      for (int j = 0, k; j < serial.size(); j++) {
        for (k = 0; k < injectedStatus.getChildren().size(); k++) {
          if (serial.get(j).getName().equals(injectedStatus.getChildren().get(k).getName())) {
            AppLog.log.debug(messages[23] + parentAttribute.getDisplayPath() + "" + serial.get(j).getName() + messages[20] + injectedStatus.getChildren().get(k).getDisplayPath());
            setInstructions1--;
            unmatched--;
            break;
          }
        }
      }
      if (setInstructions1 > 0) {
        logMessage(LogLevel.ERROR.getKey(), TaskRunner.messages[9] + parentAttribute.getDisplayPath() + messages[14] + serial.size() + messages[3]);
      }
    }
    // Existing children with no incoming counterpart are reported separately from incoming
    // children left unmatched.
    if (unmatched2 > 0) {
      logMessage(LogLevel.ERROR.getKey(), TaskRunner.messages[8] + parentAttribute.getDisplayPath() + messages[4] + unmatched2 + messages[30]);
    }
    if (unmatched > 0) {
      logMessage(LogLevel.ERROR.getKey(), TaskRunner.messages[8] + injectedStatus.getDisplayPath() + messages[4] + unmatched + messages[6]);
    }
    // The summary is logged only in debug mode, only when at least one side had children, and only
    // when every child on both sides was accounted for.
    if (Feature.DebugMode.isEnabled() && (sizeOfChildren > 0 || sizeOfChildren2 > 0) && (unmatched + unmatched2 == 0)) {
      logMessage(messages[24], TaskRunner.messages[10] + parentAttribute.getDisplayPath() + messages[11] + sizeOfChildren + "" + sizeOfChildren2 + messages[15]);
    }
    return true;
  }

  private File tempFile() {
    File source = getContext().getFile();
    String extension = FileType.SNAPSHOT.getExtension();
    // The snapshot sits in the same directory with the source's base name. For example,
    // dir/model.ext maps to dir/model plus the snapshot extension.
    return new File(source.getParentFile(), FilenameUtils.getBaseName(source.getName()) + extension);
  }

  private static Exception identityException(Exception e) {
    return e;
  }

}
