package ClientServerCommon;

public class GuildExchangeShopConfig extends Configuration
{
}
