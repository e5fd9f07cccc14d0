package app.http;

/**
 * Allows to create a copy of an object
 *
 * @see Cloneable
 */
public interface Call extends Cloneable
{

}
