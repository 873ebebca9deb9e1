package unnamed;

/**
 * A mission: progress 0 not started, 1 under way, more done.
 */
public final class Mission
{
  public String title;
  public String description;
  public int progress;

  public Mission(String title, String description)
  {
    this.title = title;
    this.description = description;
  }

  public void reset()
  {
    // Back to not started; the title and description stay.
    this.progress = 0;
  }
}
