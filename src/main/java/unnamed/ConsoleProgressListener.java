/*
 * Sends level-generation status and progress to the server logger. Status strings are logged as
 * they arrive. Progress is logged as "name: value", but only on multiples of 5 that differ from
 * the last value logged.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

public final class ConsoleProgressListener
  extends LevelSource
{
  private String name = "";
  private int lastProgress = 0;
  
  @Override
  public final void setStatus(String status)
  {
    VallaBexServer.logger.info(status);
  }
  
  @Override
  public final void setProgress(int progress)
  {
    // Only logs every fifth percent, and each value once
    if ((this.lastProgress == progress) || (progress % 5 != 0)) {
      return;
    }
    this.lastProgress = progress;
    VallaBexServer.logger.info(new StringBuilder(String.valueOf(this.name)).append(": ").append(progress).toString());
  }
  
  @Override
  public final void setName(String name)
  {
    this.name = name;
  }
}
