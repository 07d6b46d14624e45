package ClientServerCommon;

public class GuildConfig extends Configuration
{
}
