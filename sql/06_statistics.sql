-- Statistics database of the statistics processing server (config/database.properties).
CREATE DATABASE IF NOT EXISTS corgi_statistics DEFAULT CHARACTER SET utf8mb4;
USE corgi_statistics;

CREATE TABLE IF NOT EXISTS account (
	account_id INT NOT NULL,
	account_name VARCHAR(64),
	device_udid VARCHAR(128),
	channel_id INT,
	area_id INT NOT NULL,
	account_level INT,
	reg_date DATETIME,
	last_login_date DATETIME,
	login_days INT,
	money DOUBLE,
	virtual_money1 DOUBLE,
	virtual_money2 DOUBLE,
	virtual_money3 DOUBLE,
	PRIMARY KEY (account_id, area_id)
);

CREATE TABLE IF NOT EXISTS recharge (
	order_id VARCHAR(64),
	iap_id INT,
	currency_amout INT,
	currency_type INT,
	virtual_currency_amout INT,
	virtual_currency_type INT,
	payment_type VARCHAR(64),
	generation_time DATETIME,
	result INT,
	account_id INT,
	area_id INT,
	account_level INT,
	real_money INT,
	channel_id INT
);

CREATE TABLE IF NOT EXISTS consum (
	generation_time DATE NOT NULL,
	event_type INT NOT NULL,
	item INT NOT NULL,
	area_id INT NOT NULL,
	total_persons INT,
	total_frequency INT,
	total_number INT,
	level_data TEXT,
	vip_data TEXT,
	channel_data TEXT,
	PRIMARY KEY (generation_time, event_type, item, area_id)
);

CREATE TABLE IF NOT EXISTS virtualcurrency (
	generation_time DATE NOT NULL,
	event_type INT NOT NULL,
	reason INT NOT NULL,
	area_id INT NOT NULL,
	total_persons INT,
	total_frequency INT,
	total_money INT,
	level_data TEXT,
	vip_data TEXT,
	channel_data TEXT,
	PRIMARY KEY (generation_time, event_type, reason, area_id)
);

CREATE TABLE IF NOT EXISTS fiveminpersons (
	generation_time DATETIME NOT NULL,
	persons INT,
	area_id INT NOT NULL,
	PRIMARY KEY (generation_time, area_id)
);
