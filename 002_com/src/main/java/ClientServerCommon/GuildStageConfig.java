package ClientServerCommon;

public class GuildStageConfig extends Configuration
{
}
