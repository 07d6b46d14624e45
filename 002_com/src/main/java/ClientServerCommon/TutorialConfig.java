package ClientServerCommon;

public class TutorialConfig extends Configuration
{
}
