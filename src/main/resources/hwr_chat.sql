-- Datenbankschema des HWR-Chat-Servers (MySQL/MariaDB) und der Datenbanknutzer aus server.properties.
-- Laden: mysql -u root < src/main/resources/hwr_chat.sql

CREATE DATABASE IF NOT EXISTS hwr_chat CHARACTER SET utf8mb4;
USE hwr_chat;

CREATE TABLE IF NOT EXISTS chat_users (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	nick_name VARCHAR(255) NOT NULL,
	password INT NOT NULL,
	status_massage VARCHAR(255),
	course VARCHAR(255),
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	hobby VARCHAR(255),
	city VARCHAR(255),
	mobile VARCHAR(255),
	e_mail VARCHAR(255),
	profile_picture_link VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS chat_group (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	founder INT
);

CREATE TABLE IF NOT EXISTS attends (
	user_id INT NOT NULL,
	group_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS knows (
	chat_user_one INT NOT NULL,
	chat_user_two INT NOT NULL
);

CREATE USER IF NOT EXISTS 'hwrchat'@'localhost' IDENTIFIED BY 'hwrchat';
GRANT ALL PRIVILEGES ON hwr_chat.* TO 'hwrchat'@'localhost';
FLUSH PRIVILEGES;
