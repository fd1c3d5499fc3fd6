package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.net.BindException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.swing.JOptionPane;

public class ViewerRemoteHost
implements MySurveyViewerRemote {
	private static final String serviceName;
	private static final int port = 63987;
	private static final String[] strings;
	private MySurveyViewerRemote peer;
	private Document3 handler;

	public ViewerRemoteHost() {
	}

	@Override
	public boolean link(MySurveyViewerRemote peerStub) throws RemoteException {
		this.peer = peerStub;
		return true;
	}

	@Override
	public boolean call(Map<String, String> request) throws RemoteException {
		String[] text = strings;
		boolean forward = this.peer != null && this.peer != this;
		try {
			if (forward) {
				return this.peer.call(request);
			}
			if (this.handler != null) {
				AppLog.logger.info(text[8]);
				return this.handler.handle(request);
			}
		}
		catch (RemoteException rex) {
			throw passThrough(rex);
		}
		return false;
	}

	public void setHandler(Document3 handler) {
		this.handler = handler;
	}

	public boolean start() {
		int flag = FileResolver.controlFlag();
		String[] text = ViewerRemoteHost.strings;
		try {
			Registry registry = LocateRegistry.getRegistry(text[2], 63987);
			System.out.println(text[12]);
			boolean found = false;
			if (registry != null) {
				String[] names = new String[]{};
				System.out.println(text[7]);
				try {
					names = registry.list();
				}
				catch (RemoteException rex) {}
				int index = 0;
				// with the flag set, the first entry is read before any bounds check
				boolean checkBounds = flag == 0;
				while (true) {
					if (checkBounds && index >= names.length) break;
					if (names[index].equals(text[9])) {
						found = true;
						if (flag == 0) break;
					}
					++index;
					checkBounds = true;
				}
			}
			if (found) {
				MySurveyViewerRemote remote = (MySurveyViewerRemote)registry.lookup(text[6]);
				if (remote != null) {
					System.out.println(String.valueOf(text[4]) + remote);
					this.link(remote);
				}
				return true;
			}
			Registry created = LocateRegistry.createRegistry(63987);
			MySurveyViewerRemote stub = (MySurveyViewerRemote)UnicastRemoteObject.exportObject(this, 63987);
			created.bind(text[6], stub);
			this.peer = this;
			return false;
		}
		catch (AccessException ex) {
			System.err.println(text[11]);
			System.err.println(AppLog.stackTraceOf(ex));
			return false;
		}
		catch (ExportException ex) {
			if (ex.getCause() instanceof BindException) {
				System.err.println(String.valueOf(text[0]) + ex.getMessage());
				MainFrame frame = null;
				if (this.handler != null) {
					frame = this.handler.getFrame();
				}
				JOptionPane.showMessageDialog(frame, text[13]);
				System.exit(1);
				if (flag == 0) return false;
			}
			System.err.println(String.valueOf(text[3]) + ex.getMessage());
			System.err.println(AppLog.stackTraceOf(ex));
			return false;
		}
		catch (RemoteException ex) {
			System.err.println(String.valueOf(text[14]) + ex.getMessage());
			System.err.println(AppLog.stackTraceOf(ex));
			return false;
		}
		catch (NotBoundException ex) {
			System.err.println(text[10]);
			System.err.println(AppLog.stackTraceOf(ex));
			return false;
		}
		catch (Exception ex) {
			System.err.println(text[5]);
			System.err.println(AppLog.stackTraceOf(ex));
		}
		return false;
	}

	public void stop() {
		if (this.peer != this) {
			return;
		}
		try {
			String[] text = ViewerRemoteHost.strings;
			LocateRegistry.getRegistry(text[1], 63987).unbind(text[6]);
		}
		catch (NotBoundException | RemoteException e) {
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}
	}

	static {
		String[] holder = decode();
		strings = holder;
		serviceName = holder[6];
	}

	/*
	 * Strings are stored masked in two blobs of length-prefixed chunks.
	 */
	private static String[] decode() {
		String[] result = new String[15];
		int count = 0;
		String blob = "";
		int chunkLength = '\u000e';
		int key = 18;
		boolean lastBlob = false;
		int position = -1;
		while (true) {
			++position;
			if (blob.isEmpty()) return result;
			result[count++] = unmask(blob.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < blob.length()) {
				chunkLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				return result;
			}
			blob = "";
			chunkLength = '\u009e';
			key = 71;
			position = -1;
			lastBlob = true;
		}
	}

	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 84;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			++index;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static RemoteException passThrough(RemoteException remoteException) {
		return remoteException;
	}
}
