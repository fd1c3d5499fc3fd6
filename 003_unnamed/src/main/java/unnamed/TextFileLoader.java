package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextFileLoader
{
	private void parseFile(String fileNmae)
	{
		Marker[] markers = MarkerRegistry.markers();
		File file = new File(fileNmae);
		try (FileInputStream fis = new FileInputStream(file); InputStreamReader isr = new InputStreamReader((fis)); BufferedReader bufferedReader = new BufferedReader(isr);)
		{

			String line = "";

			boolean getStart = false;
			List<String> linePostion = null;
			Map<String,List<String>> groupMap = new HashMap<>();
			Map<String,String> defMap = new HashMap<>();
			String groupName = "";
			while ((line = bufferedReader.readLine()) != null)
			{

				if(line.trim().startsWith(strings[3]))
				{
					String[]lineSplit = line.trim().split(" ");
					groupName = lineSplit[1];
					int count = 2;
					if (markers == null)
					{
						// Joins the words up to the one equal to strings[2].
						while(count < lineSplit.length && !strings[2].equals(lineSplit[count].trim().toLowerCase()))
						{
							groupName = groupName + " " + lineSplit[count];
							count ++;
						}
					}
					else
					{
						do
						{
							groupName = groupName + " " + lineSplit[count];
							count ++;
						}
						while(count < lineSplit.length);
					}

					getStart = true;

					linePostion = new ArrayList();
					groupMap.put(groupName, linePostion);
					if (markers == null)
						continue;
				}
				if(line.trim().startsWith(strings[5]))
					getStart = false;
				if(getStart)
				{

					linePostion.add(line.trim());
					if(line.trim().startsWith(strings[0]))
					{
						String []lines = line.trim().split(strings[4]);
						String left = lines[0].trim();
						String right= lines[1].trim();
						if(right.startsWith(""))
							right = right.substring(1, right.length());
						defMap.put(groupName , right );
					}
				}

			}
		}
		catch (Exception e)
		{

			AppLog.logger.error(strings[1] + fileNmae);
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

	private static final String[] strings;

	// Decodes the string table from two encoded blocks of length-prefixed parts.
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0005';
		int pos = -1;
		int key = 25;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 103;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length)
			{
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			length = data.length();
			partLength = '\u0002';
			pos = -1;
			key = 81;
		}
		strings = decoded;
	}

}
