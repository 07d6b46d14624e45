package ClientServerCommon;

public class MysteryerConfig extends Configuration
{
}
