-- Log database: the operation records KodLog writes.
CREATE DATABASE IF NOT EXISTS corgi_log DEFAULT CHARACTER SET utf8mb4;
USE corgi_log;

CREATE TABLE IF NOT EXISTS gs_online_status (
  server_id INT NOT NULL,
  from_time DATETIME NULL,
  to_time DATETIME NULL,
  max_online INT NOT NULL DEFAULT 0,
  min_online INT NOT NULL DEFAULT 0,
  avg_online INT NOT NULL DEFAULT 0,
  max_in_memory INT NOT NULL DEFAULT 0,
  KEY (server_id, from_time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS proxy_receive (
  receive_time DATETIME NULL,
  uri TEXT NULL,
  uuid VARCHAR(64) NULL,
  manual INT NOT NULL DEFAULT 0,
  KEY (uuid)
) ENGINE=InnoDB;
