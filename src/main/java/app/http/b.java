package app.http;

public interface b
{
    /**
     * A shared instance with no members of its own; it adds no behaviour.
     */
    b a = new b()
    {

    };
}
