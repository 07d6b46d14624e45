package ClientServerCommon;

public class SkillConfig extends Configuration
{
}
