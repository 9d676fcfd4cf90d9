/*
 * Holds no state; the constructor discards its argument.
 */
package contract;

/**
 * What a launcher asks for; the registering screen gives its type, which the launcher does not need.
 */
public final class ResultContract
{

    public ResultContract(final int type)
    {
    }

}
