-- Game database of area 1 (one such database per area, named in config/server/DBServerConfig.xml).
-- Avatars, equipment and skills are split into 10 tables each, chosen by TableSelect from player_db_idx.
CREATE DATABASE IF NOT EXISTS corgi_game_1 DEFAULT CHARACTER SET utf8mb4;
USE corgi_game_1;

CREATE TABLE IF NOT EXISTS `player` (
  `player_id` INT NOT NULL,
  `channel_id` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  `udid_from_account` VARCHAR(128) NULL,
  `flag` INT NOT NULL DEFAULT 0,
  `player_level` INT NOT NULL DEFAULT 0,
  `player_experience` INT NOT NULL DEFAULT 0,
  `game_money` INT NOT NULL DEFAULT 0,
  `badge` INT NOT NULL DEFAULT 0,
  `soul_count` INT NOT NULL DEFAULT 0,
  `spirit` INT NOT NULL DEFAULT 0,
  `iron` INT NOT NULL DEFAULT 0,
  `medals` INT NOT NULL DEFAULT 0,
  `wine_soul` INT NOT NULL DEFAULT 0,
  `zentia` INT NOT NULL DEFAULT 0,
  `three_token` INT NOT NULL DEFAULT 0,
  `trial_stamp` INT NOT NULL DEFAULT 0,
  `stamina` INT NOT NULL DEFAULT 0,
  `last_interval_time` BIGINT NOT NULL DEFAULT 0,
  `buy_stamina_count` INT NOT NULL DEFAULT 0,
  `buy_stamina_count_last_reset_time` BIGINT NOT NULL DEFAULT 0,
  `energy` INT NOT NULL DEFAULT 0,
  `energy_last_interval_time` BIGINT NOT NULL DEFAULT 0,
  `buy_energy_count` INT NOT NULL DEFAULT 0,
  `buy_energy_count_last_reset_time` BIGINT NOT NULL DEFAULT 0,
  `qin_info_answer_count` INT NOT NULL DEFAULT 0,
  `qin_info_answer_count_recover_time` BIGINT NOT NULL DEFAULT 0,
  `challenge_point` INT NOT NULL DEFAULT 0,
  `reset_challenge_point_time` BIGINT NOT NULL DEFAULT 0,
  `grade_point` BIGINT NOT NULL DEFAULT 0,
  `last_update_grade_point_time` BIGINT NOT NULL DEFAULT 0,
  `arena_reward_times` INT NOT NULL DEFAULT 0,
  `arena_reward_date` BIGINT NOT NULL DEFAULT 0,
  `power` INT NOT NULL DEFAULT 0,
  `last_login_time` BIGINT NOT NULL DEFAULT 0,
  `last_logout_time` BIGINT NOT NULL DEFAULT 0,
  `login_day_count` INT NOT NULL DEFAULT 0,
  `login_day_count_time` BIGINT NOT NULL DEFAULT 0,
  `last_get_time` BIGINT NOT NULL DEFAULT 0,
  `current_chat_count` INT NOT NULL DEFAULT 0,
  `last_chat_time` DATETIME NULL,
  `unread_msg_count` INT NOT NULL DEFAULT 0,
  `notice_id` INT NOT NULL DEFAULT 0,
  `notice_show_count` INT NOT NULL DEFAULT 0,
  `mf_max_pass_layer` INT NOT NULL DEFAULT 0,
  `mf_get_reward_week` INT NOT NULL DEFAULT 0,
  `has_evaluate` TINYINT NOT NULL DEFAULT 0,
  `cancel_evaluate_level` INT NOT NULL DEFAULT 0,
  `all_cost_RMB` INT NOT NULL DEFAULT 0,
  `remaining_cost_RMB` INT NOT NULL DEFAULT 0,
  `sign_count` INT NOT NULL DEFAULT 0,
  `free_sign_count` INT NOT NULL DEFAULT 0,
  `remedy_sign_count` INT NOT NULL DEFAULT 0,
  `server_time` INT NOT NULL DEFAULT 0,
  `sign_details` INT NOT NULL DEFAULT 0,
  `current_picked_level` INT NOT NULL DEFAULT 0,
  `card_ids` TEXT NULL,
  `already_pick_reward_id` VARCHAR(1024) NULL,
  `level_reward` VARCHAR(1024) NULL,
  `tutorial_ids` VARCHAR(1024) NULL,
  `master_position_id` INT NOT NULL DEFAULT 0,
  `last_zone_id` INT NOT NULL DEFAULT 0,
  `last_dungeon_id` INT NOT NULL DEFAULT 0,
  `last_secret_zone_id` INT NOT NULL DEFAULT 0,
  `last_secret_dungeon_id` INT NOT NULL DEFAULT 0,
  `last_position_id` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

-- index of a player, chooses his avatar/equipment/skill tables (TableSelect)
CREATE TABLE IF NOT EXISTS `player_db_idx` (
  `idx` INT NOT NULL AUTO_INCREMENT,
  `player_id` INT NOT NULL,
  PRIMARY KEY (idx),
  UNIQUE KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `id_name` (
  `player_id` INT NOT NULL,
  `player_name` VARCHAR(64) NULL,
  PRIMARY KEY (player_id),
  KEY (player_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `id_realmoneyvip` (
  `player_id` INT NOT NULL,
  `real_money` INT NOT NULL DEFAULT 0,
  `vip_level` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `consumable` (
  `player_id` INT NOT NULL,
  `consumable_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, consumable_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `cumulative` (
  `player_id` INT NOT NULL,
  `cumulative` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `dan_home` (
  `player_id` INT NOT NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `dan_info` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `attributes` VARCHAR(1024) NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `beast_info` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `diner_info` (
  `player_id` INT NOT NULL,
  `hire_diner_data` MEDIUMBLOB NULL,
  `record_diner_data` TEXT NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `dungeon` (
  `player_id` INT NOT NULL,
  `zone_id` INT NOT NULL DEFAULT 0,
  `dungeon_id` INT NOT NULL DEFAULT 0,
  `status` INT NOT NULL DEFAULT 0,
  `best_record` INT NOT NULL DEFAULT 0,
  `today_complete_times` INT NOT NULL DEFAULT 0,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `email_un_read` (
  `player_id` INT NOT NULL,
  `email_type` INT NOT NULL DEFAULT 0,
  `un_read_count` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, email_type)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `exchange` (
  `player_id` INT NOT NULL,
  `exchange_id` INT NOT NULL DEFAULT 0,
  `exchange_count` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, exchange_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `fc_rank_info` (
  `player_id` INT NOT NULL,
  `self_point` INT NOT NULL DEFAULT 0,
  `friend_points` TEXT NULL,
  `last_point` INT NOT NULL DEFAULT 0,
  `update_time` BIGINT NOT NULL DEFAULT 0,
  `last_update_time` BIGINT NOT NULL DEFAULT 0,
  `cycle_end_time` BIGINT NOT NULL DEFAULT 0,
  `reward_picked` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `first_purchase` (
  `player_id` INT NOT NULL,
  `goods_id` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, goods_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `first_three_day` (
  `player_id` INT NOT NULL,
  `ten_traven_activity` BIGINT NOT NULL DEFAULT 0,
  `normal_traven_activity` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `operation_activity` (
  `player_id` INT NOT NULL,
  `accumulate_money` INT NOT NULL DEFAULT 0,
  `refresh_time` BIGINT NOT NULL DEFAULT 0,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `travel_trader` (
  `player_id` INT NOT NULL,
  `dungeon_id` INT NOT NULL DEFAULT 0,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `chat_world_message` (
  `player_id` INT NOT NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `chat_private_message` (
  `sender_player_id` INT NOT NULL,
  `receiver_player_id` INT NOT NULL,
  KEY (sender_player_id),
  KEY (receiver_player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `email_player` (
  `email_id` BIGINT NOT NULL AUTO_INCREMENT,
  `receiver_id` INT NOT NULL,
  `sender_id` INT NOT NULL DEFAULT 0,
  `email_type` INT NOT NULL DEFAULT 0,
  `email_title` VARCHAR(255) NULL,
  `email_body` TEXT NULL,
  `send_time` BIGINT NOT NULL DEFAULT 0,
  `expire_time` INT NOT NULL DEFAULT 0,
  `description` VARCHAR(255) NULL,
  `event_cfg_id` INT NOT NULL DEFAULT 0,
  `group_id` BIGINT NOT NULL DEFAULT 0,
  `target_progress` INT NOT NULL DEFAULT 0,
  `reward_set_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  `reward` BLOB NULL,
  `status` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (email_id),
  KEY (receiver_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `email_group` (
  `group_id` BIGINT NOT NULL AUTO_INCREMENT,
  `email_type` INT NOT NULL DEFAULT 0,
  `email_title` VARCHAR(255) NULL,
  `email_body` TEXT NULL,
  `receiver_level_min` INT NOT NULL DEFAULT 0,
  `receiver_level_max` INT NOT NULL DEFAULT 0,
  `start_time` BIGINT NOT NULL DEFAULT 0,
  `end_time` BIGINT NOT NULL DEFAULT 0,
  `create_player_start_time` BIGINT NOT NULL DEFAULT 0,
  `create_player_end_time` BIGINT NOT NULL DEFAULT 0,
  `reward` BLOB NULL,
  PRIMARY KEY (group_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `domineer` (
  `player_id` INT NOT NULL,
  `domineer_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

-- read by DoTransact_example only
CREATE TABLE IF NOT EXISTS `equipment` (
  `player_id` INT NOT NULL,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `friend` (
  `player_id_small` INT NOT NULL,
  `player_id_big` INT NOT NULL,
  `make_friends_time` DATETIME NULL,
  PRIMARY KEY (player_id_small, player_id_big),
  KEY (player_id_big)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `friend_info` (
  `player_id` INT NOT NULL,
  `today_get_combat_reward_count` INT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `friend_campaign` (
  `player_id` INT NOT NULL,
  `isJoin` INT NOT NULL DEFAULT 0,
  `pass_stage_id` INT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `reset_times` INT NOT NULL DEFAULT 0,
  `last_friend_id` INT NOT NULL DEFAULT 0,
  `last_position_id` INT NOT NULL DEFAULT 0,
  `last_friend_ids` VARCHAR(1024) NULL,
  `history_stage_ids` VARCHAR(1024) NULL,
  `battle_locations` MEDIUMBLOB NULL,
  `friend_player` MEDIUMBLOB NULL,
  `friend_left_hp` MEDIUMBLOB NULL,
  `robot_id` INT NOT NULL DEFAULT 0,
  `enemy_player` MEDIUMBLOB NULL,
  `enemy_left_hp` MEDIUMBLOB NULL,
  `friend_illusion` MEDIUMBLOB NULL,
  `enemy_illusion` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `gacha` (
  `player_id` INT NOT NULL,
  `special_multi_part_data` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild` (
  `guild_id` INT NOT NULL AUTO_INCREMENT,
  `guild_name` VARCHAR(64) NULL,
  `guild_leader_id` INT NOT NULL DEFAULT 0,
  `guild_level` INT NOT NULL DEFAULT 0,
  `guild_create_time` DATETIME NULL,
  `guild_announcement` TEXT NULL,
  `guild_declaration` TEXT NULL,
  `guild_construct` INT NOT NULL DEFAULT 0,
  `guild_construct_time` DATETIME NULL,
  `guild_allow_auto_enter` INT NOT NULL DEFAULT 0,
  `guild_public_shop` MEDIUMBLOB NULL,
  `guild_active_list` TEXT NOT NULL DEFAULT '',
  `guild_accomplish_construct_count` INT NOT NULL DEFAULT 0,
  `guild_construct_last_refresh_time` DATETIME NULL,
  PRIMARY KEY (guild_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_apply` (
  `guild_id` INT NOT NULL,
  `player_id` INT NOT NULL,
  `apply_time` DATETIME NULL,
  PRIMARY KEY (guild_id, player_id),
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_member` (
  `guild_id` INT NOT NULL,
  `player_id` INT NOT NULL,
  `role_id` INT NOT NULL DEFAULT 0,
  `enter_guild_time` DATETIME NULL,
  PRIMARY KEY (player_id),
  KEY (guild_id)
) ENGINE=InnoDB;

-- columns in the order of REPLACE ... VALUES
CREATE TABLE IF NOT EXISTS `guild_msg` (
  `guild_id` INT NOT NULL,
  `id` INT NOT NULL,
  `player_id` INT NOT NULL DEFAULT 0,
  `time` DATETIME NULL,
  `msg` TEXT NULL,
  PRIMARY KEY (guild_id, id),
  KEY (player_id)
) ENGINE=InnoDB;

-- columns in the order of REPLACE ... VALUES
CREATE TABLE IF NOT EXISTS `guild_news` (
  `guild_id` INT NOT NULL,
  `id` INT NOT NULL,
  `time` DATETIME NULL,
  `news` TEXT NULL,
  PRIMARY KEY (guild_id, id)
) ENGINE=InnoDB;

-- columns in the order of REPLACE ... VALUES
CREATE TABLE IF NOT EXISTS `guild_chat` (
  `guild_id` INT NOT NULL,
  `id` INT NOT NULL,
  `player_id` INT NOT NULL DEFAULT 0,
  `time` DATETIME NULL,
  `chat` TEXT NULL,
  PRIMARY KEY (guild_id, id),
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_player` (
  `player_id` INT NOT NULL,
  `guild_money` INT NOT NULL DEFAULT 0,
  `guild_boss_count` INT NOT NULL DEFAULT 0,
  `guild_msg_day` INT NOT NULL DEFAULT 0,
  `guild_msg_count` INT NOT NULL DEFAULT 0,
  `guild_msg_count_last_refresh_time` DATETIME NULL,
  `guild_msg_idx_viewed` INT NOT NULL DEFAULT 0,
  `guild_news_idx_viewed` INT NOT NULL DEFAULT 0,
  `guild_chat_idx_viewed` INT NOT NULL DEFAULT 0,
  `total_contribution` INT NOT NULL DEFAULT 0,
  `latest_contributions` VARCHAR(1024) NULL,
  `free_challenge_count` INT NOT NULL DEFAULT 0,
  `item_challenge_count` INT NOT NULL DEFAULT 0,
  `receive_box_count` INT NOT NULL DEFAULT 0,
  `stage_last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `guild_move_count` INT NOT NULL DEFAULT 0,
  `guild_construct` MEDIUMBLOB NULL,
  `goods` MEDIUMBLOB NULL,
  `exchange_goods` MEDIUMBLOB NULL,
  `task_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_stage_all` (
  `id` INT NOT NULL,
  `activity_num` INT NOT NULL DEFAULT 0,
  `progress_rank` MEDIUMBLOB NULL,
  `speed_rank` MEDIUMBLOB NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_stage_guild` (
  `guild_id` INT NOT NULL,
  `is_stage_open` INT NOT NULL DEFAULT 0,
  `seven_day_last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `three_day_last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `already_reset_count` INT NOT NULL DEFAULT 0,
  `week_kill_pass_boss_count` INT NOT NULL DEFAULT 0,
  `week_kill_challenge_boss_count` INT NOT NULL DEFAULT 0,
  `map_info` MEDIUMBLOB NULL,
  `player_boxs` MEDIUMBLOB NULL,
  `message` MEDIUMBLOB NULL,
  `unhandle_person_message` MEDIUMBLOB NULL,
  `complete_map_nums` VARCHAR(1024) NULL,
  `talent_reset_count` INT NOT NULL DEFAULT 0,
  `talent_point_used_count` INT NOT NULL DEFAULT 0,
  `talent_info` MEDIUMBLOB NULL,
  `fix_progress_value` INT NOT NULL DEFAULT 0,
  `fix_speed_value` INT NOT NULL DEFAULT 0,
  `player_explore_point` MEDIUMBLOB NULL,
  `boss_hurt_rank` MEDIUMBLOB NULL,
  `last_explore_rank` MEDIUMBLOB NULL,
  `explore_rank` MEDIUMBLOB NULL,
  `last_explore_rank_reward` MEDIUMBLOB NULL,
  `circle_cost_move_count` MEDIUMBLOB NULL,
  `week_cost_move_count` MEDIUMBLOB NULL,
  `week_cost_boss_challenge_count` MEDIUMBLOB NULL,
  PRIMARY KEY (guild_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `guild_stage_player` (
  `player_id` INT NOT NULL,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `map_num` INT NOT NULL DEFAULT 0,
  `map_indexs` VARCHAR(1024) NULL,
  `last_guild_id` INT NOT NULL DEFAULT 0,
  `last_guild_reset_count` INT NOT NULL DEFAULT 0,
  `messages` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `illusion` (
  `player_id` INT NOT NULL,
  `illusion_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `invite` (
  `player_id` INT NOT NULL,
  `invide_reward_status` VARCHAR(1024) NULL,
  `inviter_id` INT NOT NULL DEFAULT 0,
  `picked_invite_reward` INT NOT NULL DEFAULT 0,
  `first_money` INT NOT NULL DEFAULT 0,
  `last_update_time` DATETIME NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `invite_player` (
  `player_id` INT NOT NULL,
  `invite_player_id` INT NOT NULL,
  `insert_time` DATETIME NULL,
  PRIMARY KEY (player_id, invite_player_id),
  KEY (invite_player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `marvellous` (
  `player_id` INT NOT NULL,
  `marvellous_worldId_map` MEDIUMBLOB NULL,
  `world_id` INT NOT NULL DEFAULT 0,
  `marvellous_id` INT NOT NULL DEFAULT 0,
  `completed_marvellous_scenario` VARCHAR(1024) NULL,
  `currentmarvellous_scenario` INT NOT NULL DEFAULT 0,
  `current_event_id` INT NOT NULL DEFAULT 0,
  `delayreward_list` VARCHAR(1024) NULL,
  `visit_zones` VARCHAR(1024) NULL,
  `last_update_time` DATETIME NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `melaleuca_floor_rank` (
  `player_id` INT NOT NULL,
  `week` INT NOT NULL,
  `week_point` INT NOT NULL DEFAULT 0,
  `week_layer` INT NOT NULL DEFAULT 0,
  `week_set_time` BIGINT NOT NULL DEFAULT 0,
  `today_point` INT NOT NULL DEFAULT 0,
  `today_layer` INT NOT NULL DEFAULT 0,
  `today_fails_count` INT NOT NULL DEFAULT 0,
  `today_challenge` INT NOT NULL DEFAULT 0,
  `today_set_time` BIGINT NOT NULL DEFAULT 0,
  `today_first` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, week),
  KEY (week)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `meridian` (
  `player_id` INT NOT NULL,
  `meridian_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `month_card` (
  `player_id` INT NOT NULL,
  `month_card_blob` MEDIUMBLOB NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `mystery_counter` (
  `player_id` INT NOT NULL,
  `refresh_id` INT NOT NULL,
  `counterInfo` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id, refresh_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `mystery_shop` (
  `player_id` INT NOT NULL,
  `shop_type` INT NOT NULL,
  `refresh_times` INT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `goodsInfo` MEDIUMBLOB NULL,
  `last_reset_time` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, shop_type)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `mysteryer` (
  `player_id` INT NOT NULL,
  `activity_num` INT NOT NULL DEFAULT 0,
  `last_delete_activity_num` INT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `goods_info` MEDIUMBLOB NULL,
  `counter_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `partner_open` (
  `player_id` INT NOT NULL,
  `partner_id` INT NOT NULL,
  PRIMARY KEY (player_id, partner_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `player_gift_counter` (
  `player_id` INT NOT NULL,
  `player_gift_counter_data` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `all_player_gift_counter` (
  `counter_id` INT NOT NULL,
  `total_purchase_money` INT NOT NULL DEFAULT 0,
  `total_operate_count` INT NOT NULL DEFAULT 0,
  `random_activate_number` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (counter_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `position` (
  `player_id` INT NOT NULL,
  `position_id` INT NOT NULL,
  `employ_location` INT NOT NULL DEFAULT 0,
  `battle_position_location` VARCHAR(1024) NULL,
  `locations` MEDIUMBLOB NULL,
  `partner_info` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id, position_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `position_avatars_on` (
  `player_id` INT NOT NULL,
  `employ_battle_position` INT NOT NULL DEFAULT 0,
  `employ_end_time` BIGINT NOT NULL DEFAULT 0,
  `avatar_ids` VARCHAR(1024) NULL,
  `battle_position_ids` VARCHAR(1024) NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `purchase_history` (
  `dtEventTime` DATETIME NULL,
  `iRoleId` INT NOT NULL DEFAULT 0,
  `iRmb` INT NOT NULL DEFAULT 0,
  `iRealmoneyAll` INT NOT NULL DEFAULT 0,
  `vProductId` VARCHAR(128) NULL,
  `vOrderId` VARCHAR(128) NULL,
  `iChannelId` INT NOT NULL DEFAULT 0,
  `vChannelUniqueId` VARCHAR(128) NULL,
  `iRealmoney` INT NOT NULL DEFAULT 0,
  `iAccountType` INT NOT NULL DEFAULT 0,
  `iGoodsId` INT NOT NULL DEFAULT 0,
  `manual` INT NOT NULL DEFAULT 0,
  `uuid` VARCHAR(64) NULL,
  `iBusinessId` INT NOT NULL DEFAULT 0,
  `iRmbBusiness` INT NOT NULL DEFAULT 0,
  `iPurchaseChannel` VARCHAR(64) NULL,
  KEY (iRoleId),
  KEY (vOrderId, iAccountType)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `qin_info` (
  `player_id` INT NOT NULL,
  `question_id` INT NOT NULL DEFAULT 0,
  `continue_answer_count` INT NOT NULL DEFAULT 0,
  `continue_right_count` INT NOT NULL DEFAULT 0,
  `rank` INT NOT NULL DEFAULT 0,
  `max_continue_right_count` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `quest` (
  `player_id` INT NOT NULL,
  `quest_id` INT NOT NULL,
  `done_count` INT NOT NULL DEFAULT 0,
  `phase` INT NOT NULL DEFAULT 0,
  `last_reset_time` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, quest_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `tavern` (
  `player_id` INT NOT NULL,
  `tavern_data` MEDIUMBLOB NULL,
  `special_multi_part_data` MEDIUMBLOB NULL,
  `special_extra_part_data` MEDIUMBLOB NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `treasurebowl` (
  `player_id` INT NOT NULL,
  `index_item` INT NOT NULL DEFAULT 0,
  `exchange_count` INT NOT NULL DEFAULT 0,
  `exchange_time` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `unique_goods` (
  `player_id` INT NOT NULL,
  `goods_id` INT NOT NULL,
  `status_index` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  `next_open_time` BIGINT NOT NULL DEFAULT 0,
  `buy_goods_time` VARCHAR(32) NULL,
  PRIMARY KEY (player_id, goods_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `wolf_smoke` (
  `player_id` INT NOT NULL,
  `stage_id` INT NOT NULL DEFAULT 0,
  `failed_times` INT NOT NULL DEFAULT 0,
  `reset_times` INT NOT NULL DEFAULT 0,
  `last_system_reset_time` BIGINT NOT NULL DEFAULT 0,
  `last_position_id` INT NOT NULL DEFAULT 0,
  `isJoin` INT NOT NULL DEFAULT 0,
  `additions` VARCHAR(1024) NULL,
  `battle_locations` VARCHAR(1024) NULL,
  `this_time_pass_stageIds` VARCHAR(1024) NULL,
  `pass_stageIds` VARCHAR(1024) NULL,
  `wolf_smoke_player` MEDIUMBLOB NULL,
  `robot_id` INT NOT NULL DEFAULT 0,
  `enemy_player` MEDIUMBLOB NULL,
  `goods_info` MEDIUMBLOB NULL,
  `wolf_avatar` MEDIUMBLOB NULL,
  `wolf_illusion` MEDIUMBLOB NULL,
  `enemy_illusion` MEDIUMBLOB NULL,
  `left_hp_version` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `zentia` (
  `player_id` INT NOT NULL,
  `activity_num` INT NOT NULL DEFAULT 0,
  `last_refresh_time` BIGINT NOT NULL DEFAULT 0,
  `counter_last_reset_time` BIGINT NOT NULL DEFAULT 0,
  `total_zentia_point` INT NOT NULL DEFAULT 0,
  `zentia_exchanges` MEDIUMBLOB NULL,
  `counter_group` MEDIUMBLOB NULL,
  `server_reward_level_ids` VARCHAR(1024) NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `zentia_rank` (
  `id` INT NOT NULL,
  `activity_num` INT NOT NULL DEFAULT 0,
  `server_zentia_point` BIGINT NOT NULL DEFAULT 0,
  `is_email_send` INT NOT NULL DEFAULT 0,
  `rank_min_point` INT NOT NULL DEFAULT 0,
  `rank` TEXT NULL,
  `player_zentia_point_map` MEDIUMBLOB NULL,
  `flow_message` TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

-- avatar_0 .. avatar_9: TableSelect.get_avatar
CREATE TABLE IF NOT EXISTS `avatar_0` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_0` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_0` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_0` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_0` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_0` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_1` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_1` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_1` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_1` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_1` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_1` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_2` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_2` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_2` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_2` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_2` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_2` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_3` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_3` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_3` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_3` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_3` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_3` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_4` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_4` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_4` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_4` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_4` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_4` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_5` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_5` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_5` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_5` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_5` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_5` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_6` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_6` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_6` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_6` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_6` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_6` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_7` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_7` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_7` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_7` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_7` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_7` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_8` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_8` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_8` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_8` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_8` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_8` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_9` (
  `player_id` INT NOT NULL,
  `guid` VARCHAR(64) NOT NULL DEFAULT '',
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `avatar_basic_9` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `amount` INT NOT NULL DEFAULT 0,
  KEY (player_id),
  UNIQUE KEY `player_resource` (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_9` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `breakthought_level` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `equipment_basic_9` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_9` (
  `guid` VARCHAR(64) NOT NULL,
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `experience` INT NOT NULL DEFAULT 0,
  `status_did_delete` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  PRIMARY KEY (player_id, guid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS `skill_basic_9` (
  `player_id` INT NOT NULL,
  `resource_id` INT NOT NULL,
  `amount` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (player_id, resource_id)
) ENGINE=InnoDB;

-- ranking of each arena grade: DBProtocolsForServer.ArenaGradeRank (player ids, best first)
CREATE TABLE IF NOT EXISTS `arena_grade` (
  `arena_grade_id` INT NOT NULL,
  `arena_grade_rank` MEDIUMBLOB NULL,
  PRIMARY KEY (arena_grade_id)
) ENGINE=InnoDB;
