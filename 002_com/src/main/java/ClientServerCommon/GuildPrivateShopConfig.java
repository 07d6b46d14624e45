package ClientServerCommon;

public class GuildPrivateShopConfig extends Configuration
{
}
