package ClientServerCommon;

public class GoodConfig extends Configuration
{
}
