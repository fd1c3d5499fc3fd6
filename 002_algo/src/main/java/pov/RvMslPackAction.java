package pov;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.indexation.RvLocatorSerializer;

/**
 * The action of the main window that packs the images of a station into an MSL container, or
 * unpacks those of a packed station into image files, beside a new loc file.
 */
public class RvMslPackAction
{
	/** Asks for the loc file of a station, then for the new loc file, and packs or unpacks it there */
	public static void open(Component parent)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("LOC", RvLocator.EXT_LOCATORPLAIN.getExt()));
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		RvLocator loc = RvLocatorSerializer.readLocFile(chooser.getSelectedFile().toPath());
		if (loc == null)
		{
			JOptionPane.showMessageDialog(parent, chooser.getSelectedFile().getName(), "?", JOptionPane.ERROR_MESSAGE);
			return;
		}
		chooser.setSelectedFile(new File(loc.name() + RvLocator.EXT_LOCATORPLAIN.getDotExt()));
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File dest = chooser.getSelectedFile();
		new SwingWorker<SerializeMSL.Result, Void>()
		{
			@Override
			protected SerializeMSL.Result doInBackground()
			{
				return loc.isPacked() ? new SerializeMSL().unpack(loc, dest) : new SerializeMSL().pack(loc, dest);
			}

			@Override
			protected void done()
			{
				try
				{
					SerializeMSL.Result result = get();
					JOptionPane.showMessageDialog(parent, result.errorStr(), loc.name(),
							result.isError() ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
				}
				catch (InterruptedException | ExecutionException e)
				{
					JOptionPane.showMessageDialog(parent, e.toString(), loc.name(), JOptionPane.ERROR_MESSAGE);
				}
			}
		}.execute();
	}
}
