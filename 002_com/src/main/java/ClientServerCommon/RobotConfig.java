package ClientServerCommon;

public class RobotConfig extends Configuration
{
}
