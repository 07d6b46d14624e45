package ClientServerCommon;

public class GoodStatusConfig extends Configuration
{
}
