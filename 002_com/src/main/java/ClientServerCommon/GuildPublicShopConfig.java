package ClientServerCommon;

public class GuildPublicShopConfig extends Configuration
{
}
