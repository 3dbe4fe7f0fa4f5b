package com.norlevio.prince.empires.process.io;

import com.norlevio.prince.empires.world.empire.Empire;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends the engine's logs to files in the folder set by setLogDirectory: one HTML AI log per
 * empire (ai_<id>.html), one HTML log per battle (battle_<id>.html), the HTML conquest log
 * (conquest.html) and the movement log (movement.txt). With no folder set nothing is written.
 * Texts arrive formatted and are written as they are; each entry ends with a line break. I/O
 * errors are ignored, so logging never stops the game.
 */
public class LogWriter
{
	private static File logDirectory;

	public static synchronized void setLogDirectory(File directory)
	{
		logDirectory = directory;
	}

	public static void outputAI(Empire empire, String text)
	{
		write("ai_" + empire.getId() + ".html", text + "<br>\n");
	}

	public static void outputCombat(int battleId, String text)
	{
		write("battle_" + battleId + ".html", text + "<br>\n");
	}

	public static void outputConquest(String text)
	{
		write("conquest.html", text + "<br>\n");
	}

	public static void outputMovement(String text)
	{
		write("movement.txt", text + "\n");
	}

	private static synchronized void write(String fileName, String text)
	{
		if (logDirectory == null){
			return;
		}
		Writer writer = null;
		try {
			logDirectory.mkdirs();
			writer = new FileWriter(new File(logDirectory, fileName), true);
			writer.write(text);
		} catch (IOException e) {
			// The log is optional.
		} finally {
			if (writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					// The log is optional.
				}
			}
		}
	}
}
