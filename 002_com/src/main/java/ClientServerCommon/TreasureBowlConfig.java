package ClientServerCommon;

public class TreasureBowlConfig extends Configuration
{
}
