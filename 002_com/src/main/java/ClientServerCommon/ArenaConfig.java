package ClientServerCommon;

public class ArenaConfig extends Configuration
{
}
