package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Console helpers: the user's answers on the input stream, and external programs whose output is kept. */
public final class ConsoleReader
{
	/** @return the next line of the stream without its end, or null at its end. */
	public static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.append((char) c);
		return c == -1 && line.length() == 0 ? null : line.toString();
	}

	public static String readLine(InputStream in, String prompt)
	{
		if (prompt != null)
			System.out.println(prompt);
		try
		{
			return readLine(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Shows the message and waits for the user to press enter. */
	public static void pause(InputStream in, String message)
	{
		readLine(in, message);
	}

	/** @return whether the user answered yes; an empty answer gives the default. */
	public static boolean confirm(String question, boolean byDefault, PrintStream out, InputStream in) throws IOException
	{
		out.print(question);
		String answer = readLine(in);
		if (answer == null || answer.isBlank())
			return byDefault;
		return Character.toLowerCase(answer.trim().charAt(0)) == 'y';
	}

	/** Runs a program in the folder, writes its output to out and returns its exit code; -1 when it can't be run. */
	public static int run(Writer out, File folder, String... command)
	{
		try
		{
			Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
			try (Reader reader = new InputStreamReader(process.getInputStream()))
			{
				reader.transferTo(out);
			}
			return process.waitFor();
		}
		catch (IOException e)
		{
			AppLog.logger.error(e.getMessage());
			return -1;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/** Copies the source file to the target path; @return 0 when done, else 1. */
	public static int execute(String source, String folder, String target)
	{
		try
		{
			Files.copy(Paths.get(source), Paths.get(folder).resolve(target), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		}
		catch (IOException e)
		{
			AppLog.logger.error(AppLog.describe(e));
			return 1;
		}
	}
}
