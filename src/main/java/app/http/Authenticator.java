/*
 * Authenticator with no methods; NONE is its shared anonymous instance.
 */
package app.http;

public interface Authenticator
{
    Authenticator NONE = new Authenticator()
    {

    };
}
