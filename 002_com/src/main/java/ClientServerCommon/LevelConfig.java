package ClientServerCommon;

public class LevelConfig extends Configuration
{
}
