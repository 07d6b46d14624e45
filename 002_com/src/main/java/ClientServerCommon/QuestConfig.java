package ClientServerCommon;

public class QuestConfig extends Configuration
{
}
