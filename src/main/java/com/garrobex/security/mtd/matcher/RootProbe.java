/*
 * Runs two process-based probes on demand and caches each outcome as an int state, so the one
 * shared instance answers repeat calls without starting new processes until the states are
 * cleared. probeShellAccess starts one process, writes a text to its input and checks its reply
 * lines, while runExecProbes runs the given commands in turn and matches each joined output
 * against a pattern. Both probes return only 1 or 2, never 0, so a probed state stays cached.
 * getFileStatus and getExecStatus map state 2 to the OffsetCalc.Slot.first message and 1 to
 * Slot.fourth.
 */
package com.garrobex.security.mtd.matcher;

import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class RootProbe {

  private static RootProbe instance;

  // 0 until probed, then 1 (negative) or 2 (positive).
  private int fileState, execState;

  /**
   * The instance is made lazily on the first call, and every later call returns that same object,
   * so cached states are shared by all callers.
   */
  public static RootProbe getInstance() {
    if (instance == null) {
      instance = new RootProbe();
    }
    return instance;
  }

  private RootProbe() {
    fileState = 0;
    execState = 0;
  }

  /**
   * Setting both states back to 0 makes the next status call run its probe again.
   */
  public final void resetStates() {
    fileState = 0;
    execState = 0;
  }

  public final void reset() {
    fileState = 0;
    execState = 0;
  }

  public final String getFileStatus(OffsetCalc messages) {
    if (fileState == 0) {
      fileState = probeShellAccess();
    }

    if (fileState == 2) {
      return messages.formatDifference(OffsetCalc.Slot.first);
    } else {
      return messages.formatDifference(OffsetCalc.Slot.fourth);
    }
  }

  /**
   * The commands are used only while execState is 0, so later calls return the cached result even
   * when they pass different commands.
   */
  public final String getExecStatus(byte[][] commands, OffsetCalc messages) {
    if (execState == 0) {
      execState = runExecProbes(commands);
    }

    if (execState == 2) {
      return messages.formatDifference(OffsetCalc.Slot.first);
    } else {
      return messages.formatDifference(OffsetCalc.Slot.fourth);
    }
  }

  // Returns 2 as soon as the output of one command matches the pattern, else 1.
  private static int runExecProbes(byte[][] commands) {
    // Each process is started from this prefix joined directly with the command text, with no
    // separator added.
    String commandPrefix = GDLangInterface.odwpg("");
    String outputPattern = GDLangInterface.odwpg("");
    if (commands != null) {
      Runtime runtime = Runtime.getRuntime();
      BufferedReader reader = null;
      for (int i = 0; i < commands.length; i++) {
        String command = new String(commands[i]);
        boolean matches;
        try {
          Process process = runtime.exec(commandPrefix + command);
          reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
          StringBuilder output = new StringBuilder();
          String line;
          while ((line = reader.readLine()) != null) {
            // A space follows every line, so output lines "a" and "b" become "a b ", and
            // String.matches must match that whole string.
            output.append(line + " ");
          }
          matches = output.toString().matches(outputPattern);
        } catch (IOException e) {
          // A command that cannot be run is skipped.
          continue;
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException closeError) {
              // Ignored.
            }
          }
        }

        // The first match returns at once, so later commands are not run.
        if (matches) {
          return 2;
        }
      }
    }

    // A null or empty array, or commands that all fail or never match, give 1.
    return 1;

  }

  // Returns 2 when the shell answers with one of the expected texts, else 1.
  private static int probeShellAccess() {
    Runtime runtime = Runtime.getRuntime();
    BufferedWriter writer = null;
    BufferedReader reader = null;
    Process process = null;
    int found = 0;
    int result;
    try {
      process = runtime.exec(GDLangInterface.odwpg(""));
      writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      writer.write(GDLangInterface.odwpg(""));
      writer.flush();
      String expected = GDLangInterface.odwpg("");
      String firstLine = reader.readLine();
      // A first line that contains the expected text settles the probe; otherwise a second text is
      // checked on a later line.
      if (firstLine == null || !firstLine.contains(expected)) {
        String altExpected = GDLangInterface.odwpg("");
        // The second line is skipped; the third one is checked.
        if (reader.readLine() == null) {
          found = 0;
        } else {
          String line = reader.readLine();
          if (line != null && line.contains(altExpected)) {
            found = 1;
          } else {
            found = 0;
          }
        }
      } else {
        found = 1;
      }

      process.waitFor();
    } catch (IOException e) {
      // Any IO failure while starting, writing or reading counts as negative.
      found = 0;
      GDLog.odwpg(13, "CustomResourceLoader Error A" + e.toString() + "\n");
    } catch (InterruptedException e) {
      // An interruption while waiting keeps whatever found the reads had already set.
      GDLog.odwpg(13, "CustomResourceLoader Error B" + e.toString() + "\n");
    } finally {
      // The finally block runs whether or not the probe succeeded, and each closeQuietly call logs
      // a failure under its own tag.
      closeQuietly("BufferedWriter", writer);
      closeQuietly("BufferedReader", reader);
      if (process != null) {
        closeQuietly("InputStream", process.getInputStream());
        closeQuietly("OutputStream", process.getOutputStream());
        closeQuietly("ErrorStream", process.getErrorStream());
      }
      else if (process != null) {
        process.destroy();
      }
    }

    // found is 0 or 1 at this point, and it is mapped to the cached states 1 and 2.
    if (found != 0) {
      result = 2;
    }
    else {
      result = 1;
    }

    return result;

  }

  /**
   * Resources are closed in order and nulls are skipped; the first close that throws is logged
   * with labelTag, and the resources after it are not closed.
   */
  private static void closeQuietly(String labelTag, Closeable... resources) {
    for (int i = 0; i < resources.length; i++) {
      try {
        Closeable resource = resources[i];
        if (resource != null) {
          resource.close();
        }
      } catch (Exception e) {
        GDLog.odwpg(13, "CustomResourceLoader Error C" + labelTag + e.toString() + "\n");
        return;
      }
    }
  }
}
