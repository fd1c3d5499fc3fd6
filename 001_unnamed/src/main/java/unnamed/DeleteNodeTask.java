/*
 * Shows a progress dialog, processes the source item on the background thread and mirrors each
 * progress update into the dialog. Success reports 99 percent and posts AFTER_DELETE_NODE; an
 * exception goes to the reporter. The dialog is then hidden and released, and the result is 1 or
 * -1.
 */
package unnamed;

import annotations.Nullable;

class DeleteNodeTask extends BackgroundTask {
  final Application context;
  private final ProgressDialog dialog;
  private final Item2 source;
  private static final String MESSAGE;

  DeleteNodeTask(Application context, ProgressDialog dialog, Item2 source) {
    this.context = context;
    this.dialog = dialog;
    this.source = source;
  }

  @Override
  public Integer doInBackground() {
    boolean success;
    try {
      context.showDialog(dialog);
      super.doInBackground();
      // The task passes itself, so progress the item publishes through it reaches the overridden
      // publishProgress and the dialog.
      success = source.process(this);
      if (success) {
        publishProgress(99f, MESSAGE);
        context.post(EventType.AFTER_DELETE_NODE, source);
      }
    } catch (Exception e1) {
      getReporter().passThrough(e1);
      success = false;
    }
    // Reached after both the success and the exception path, so a failed run does not leave the
    // dialog open.
    dialog.setVisible(false);
    context.release(dialog);
    return success ? 1 : -1;
  }

  @Override
  public void publishProgress(@Nullable Float newValue, @Nullable String newMessage) {
    super.publishProgress(newValue, newMessage);
    if(newValue != null) {
      // The dialog takes a fraction, so the percentage is divided by 100: 99 becomes 0.99.
      dialog.setProgress(newValue/100f);
    }
    if(newMessage != null) {
      dialog.setText(newMessage);
    }
  }

  // decodes the message text
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    // The length check lets an empty array skip the do-while; each char is XORed with 48 ^ mask,
    // and the mask repeats every 7 positions.
    if (chars.length > 0) do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 10;
          break;

        case 1:
          mask = 118;
          break;

        case 2:
          mask = 123;
          break;

        case 3:
          mask = 39;
          break;

        case 4:
          mask = 44;
          break;

        case 5:
          mask = 47;
          break;

        default:
          mask = 92;
          break;
      }
      chars[index] = (char) (chars[index] ^ (48 ^ mask));
      index++;
    } while (index < chars.length);
    MESSAGE = new String(chars).intern();
  }
}
