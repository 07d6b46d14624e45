-- Guild test data (GuildTest), loaded by GameSuite before the game server starts; guilds load at start.
-- Guild 22000 "Corgi22" (level 1, auto-enter on) led by player 22001 with member 22002; both are accounts
-- the tests log in as. Every run starts from these rows again.
REPLACE INTO corgi_account.account (account_idx, udid, account_type, channel_id, create_time)
	VALUES (22001, 'i22-guild-leader', 0, 0, NOW()), (22002, 'i22-guild-member', 0, 0, NOW());
DELETE FROM corgi_game_1.guild_member WHERE guild_id BETWEEN 22000 AND 22999 OR player_id IN (22001, 22002);
DELETE FROM corgi_game_1.guild_apply WHERE guild_id BETWEEN 22000 AND 22999 OR player_id IN (22001, 22002);
DELETE FROM corgi_game_1.guild_msg WHERE guild_id BETWEEN 22000 AND 22999;
DELETE FROM corgi_game_1.guild_news WHERE guild_id BETWEEN 22000 AND 22999;
DELETE FROM corgi_game_1.guild_chat WHERE guild_id BETWEEN 22000 AND 22999;
DELETE FROM corgi_game_1.guild_stage_guild WHERE guild_id BETWEEN 22000 AND 22999;
DELETE FROM corgi_game_1.guild_player WHERE player_id IN (22001, 22002);
DELETE FROM corgi_game_1.guild_stage_player WHERE player_id IN (22001, 22002);
DELETE FROM corgi_game_1.guild WHERE guild_id BETWEEN 22000 AND 22999;
INSERT INTO corgi_game_1.guild (guild_id, guild_name, guild_leader_id, guild_level, guild_create_time, guild_announcement,
	guild_declaration, guild_construct, guild_construct_time, guild_allow_auto_enter)
	VALUES (22000, 'Corgi22', 22001, 1, NOW(), '', '', 0, NOW(), 1);
INSERT INTO corgi_game_1.guild_member (guild_id, player_id, role_id, enter_guild_time)
	VALUES (22000, 22001, 1, NOW() - INTERVAL 1 DAY), (22000, 22002, 3, NOW() - INTERVAL 1 DAY);
