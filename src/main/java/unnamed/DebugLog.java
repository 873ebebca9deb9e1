/*
 * Keeps every logged line in memory and also prints it to standard output; clear empties only the
 * kept lines.
 */
package unnamed;

import java.util.Vector;

/**
 * Lines a debug run logs.
 */
public final class DebugLog
{
  private Vector lines = new Vector();

  public void log(String line)
  {
    this.lines.addElement(line);
    System.out.println(line);
  }

  public void clear()
  {
    this.lines.removeAllElements();
  }
}
