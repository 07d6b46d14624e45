package ClientServerCommon;

public class GameConfig extends Configuration
{
}
