package contract;

/**
 * What a launcher asks for; the type is given by the registering screen.
 */
public final class ResultContract
{

    public final int type;

    public ResultContract(final int type)
    {
        this.type = type;
    }

}
