package ClientServerCommon;

public class ItemConfig extends Configuration
{
}
