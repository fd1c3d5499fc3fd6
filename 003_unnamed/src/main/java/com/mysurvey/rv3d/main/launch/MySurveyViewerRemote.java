package com.mysurvey.rv3d.main.launch;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote interface by which a second start of the program hands its command line to the running one.
 */
public interface MySurveyViewerRemote extends Remote {

	/**
	 * Links this host to the host of the running program.
	 */
	boolean link(MySurveyViewerRemote peer) throws RemoteException;

	/**
	 * @return whether the running program took the command line
	 */
	boolean call(Map<String, String> request) throws RemoteException;
}
