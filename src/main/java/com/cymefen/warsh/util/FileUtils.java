/*
 * Reads an asset stream fully into one string, then closes both the reader and the stream.
 */
package com.cymefen.warsh.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

   public static String getAssetFileContents(InputStream assetFile) throws IOException {
      BufferedReader br = new BufferedReader(new InputStreamReader(assetFile));
      StringBuilder sb = new StringBuilder();
      boolean done = false;
      // Lines are joined with no separator, so lines "a" and "b" come back as "ab".
      while (!done) {
         String line = br.readLine();
         done = (line == null);
         if (line != null) sb.append(line);
      }
      br.close();
      assetFile.close();
      return sb.toString();
   }
}
