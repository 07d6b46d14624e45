package ClientServerCommon;

public class PositionConfig extends Configuration
{
}
