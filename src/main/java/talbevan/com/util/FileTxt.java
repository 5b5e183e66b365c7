/*
 * ReadFile returns the integer on the file's first line, or 0 when the file is missing, empty or
 * not a number. WriteFile replaces the file's contents with the value in decimal.
 */
package talbevan.com.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** A text file holding one number, like the fps.txt of a recording. */
public class FileTxt {

	public static int ReadFile(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			// readLine gives null on an empty file, and the resulting exception is caught as a
			// RuntimeException; " 12 " reads as 12.
			return Integer.parseInt(reader.readLine().trim());
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	public static void WriteFile(String path, int value) {
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(String.valueOf(value));
		} catch (IOException e) {
			Utils.Log("FileTxt", e.toString());
		}
	}
}
