package ClientServerCommon;

public class TavernConfig extends Configuration
{
}
