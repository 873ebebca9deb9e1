package unnamed;

/**
 * What a mover reads with.
 */
public final class Context
{
}
