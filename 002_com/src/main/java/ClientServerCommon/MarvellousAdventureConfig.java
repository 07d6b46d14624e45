package ClientServerCommon;

public class MarvellousAdventureConfig extends Configuration
{
}
