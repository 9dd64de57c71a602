/*
 * Stores and reads users, groups, group memberships (attends) and directed acquaintances (knows)
 * in MySQL tables, through a DBConnection that the constructor opens from config values. Inserts
 * and updates are built as strings with one placeholder per value by createSimpleInsertStatement
 * and createSimpleUpdateStatement, and the same value array is then passed to the connection in
 * matching order. Selects and deletes mostly append ids straight into the SQL text. Every method
 * that reads users turns rows into User beans through createUserFromResultset. Deleting a user or
 * a group first clears its knows and attends rows and only then removes the main row.
 */
package de.obraRa.hwrchat.server.persistence;

import de.blackshark.debugger.Debugger;
import de.obraRa.hwrchat.clientTest.controller.ConfigManager;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.server.dbconnection.DBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Die in dieser Klasse enthaltenen Methoden greifen auf die MYSQL-DATenbank zu
 *
 */
public class DatabaseServerDAO {
	/**
	 * Namen fuer die Tabelle user
	 */
	String userTableName = "`hwr_chat`.`chat_users`";
	/**
	 * Column names of the user table. The attribute arrays in insertUser and updateUser list these
	 * in the same order as the matching getter values.
	 */
	String userId        = "id";
	String userPassword  = "password";
	String userStatusMessage = "status_massage";
	String userCourse        = "course";
	String userNickName      = "nick_name";
	String userFirstName     = "first_name";
	String userLastName      = "last_name";
	String userHobby         = "hobby";
	String userCity          = "city";
	String userMobile        = "mobile";
	String userEmail         = "e_mail";
	String userProfilePictureLink = "profile_picture_link";
	/**
	 * Namen fuer die Gruppentabelle
	 */
	String groupTableName =  "`hwr_chat`.`chat_group`";
	/**
	 * groupId and userId both hold "id", so methods whose parameter has the same name use this. to
	 * reach the column name.
	 */
	String groupId        =  "id";
	String groupName      =  "name";
	String groupFounder   =  "founder";
	/**
	 * Namen fuer die Attends-Tabelle
	 */
	String attendsTableName = "`hwr_chat`.`attends`";
	/**
	 * Each attends row links one user id to one group id, so a user is a member of a group when
	 * such a row exists.
	 */
	String attendsUserId    = "user_id";
	String attendsGroupId   = "group_id";
	/**
	 * Namen fuer die Knows Tabelle
	 */
	String knowsTableName = "`hwr_chat`.`knows`";
	/**
	 * A knows row is directed: the user in chat_user_one knows the user in chat_user_two.
	 */
	String knowsUserOne   = "chat_user_one";
	String knowsUserTwo   = "chat_user_two";
	/**
	 * Objekte auf dem Verbindungen aufgebaut werden
	 */
	DBConnection connection;

	/**
	 * The constructor opens the connection at once, so creating the DAO needs the config keys
	 * DataBasePath, DataBaseUserName and DataBaseUserPassword. A missing key reaches connect as
	 * null.
	 */
	public DatabaseServerDAO() {
		connection = new DBConnection();
		ConfigManager configManager  = new ConfigManager(true);
		Map<String,String> configs   = configManager.readConfig();
		String dbPath = configs.get("DataBasePath");
		String dbUser = configs.get("DataBaseUserName");
		String dbUserPass = configs.get("DataBaseUserPassword");
		connection.connect(dbPath,dbUser,dbUserPass);
		// Debugger.DEBUG is set through the class, so debug output is switched on for everything
		// that uses Debugger, not only this instance.
		Debugger.DEBUG = true;
	}

	/**
	 * Erstellt einen User in der Datenbank
	 *
	 * @param user
	 * @return
	 */
	public int insertUser(User user) {
		// Placeholders are bound by position, so this array and the values array must stay in the
		// same order, index for index.
		String[] attributes = {userCity, userCourse, userFirstName, userHobby, userLastName, userMobile, userNickName, userPassword,
				userProfilePictureLink, userStatusMessage, userEmail};
		// The user name fills the nick_name column. The password is turned into a String by
		// concatenation so that every value fits one String array.
		String[] values = {user.getCity(), user.getCourse(), user.getFirstName(), user.getHobby(), user.getLastName(),
				user.getMobile(), user.getName(), user.getPassword()+"", user.getProfilePictureLink(), user.getStatusMessage(), user.getEMail()};
		String sql = createSimpleInsertStatement(userTableName, attributes, values);
		connection.queryUpdate(sql, values);
		// After the insert, the new id is found again by nick name. If several rows share that
		// nick name, the loop keeps the id of the last row returned.
		String sqlGetId = "SELECT "+userId + " FROM "+userTableName + " WHERE "+ userNickName + " = ?";
		ResultSet rs = connection.queryGet(sqlGetId, user.getName());
		// -1 is returned when no row matches or reading fails.
		int userId = -1;
		try {
			while(rs.next()){
				userId = rs.getInt(this.userId);
			}
		} catch (Exception e) {
			Debugger.error(getClass(),"Fehler beim erstellen vom User :" + user.getId());
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Updated die Informationen eines Benutzers in der Datenbank
	 *
	 * @param user
	 */
	public void updateUser(User user) {
		String[] attributes = {userCity, userCourse, userFirstName, userHobby, userLastName, userMobile, userNickName, userPassword,
				userProfilePictureLink, userStatusMessage, userEmail};
		String[] values = {user.getCity(), user.getCourse(), user.getFirstName(), user.getHobby(), user.getLastName(),
				user.getMobile(), user.getName(), user.getPassword()+"", user.getProfilePictureLink(), user.getStatusMessage(), user.getEMail()};
		// The eleven SET columns are bound from values. The bean's id is appended as the value of
		// the id criterion.
		String sql = createSimpleUpdateStatement(userTableName, userId, user.getId() + "", attributes, values);
		connection.queryUpdate(sql, values);
	}

	/**
	 * Holt sich die Informationen zum Nutzer und fuellt damit das User-Bean
	 * @param userId
	 * @return
	 */
	public User getUser(String userId){
		// Null, empty and whitespace-only ids return null without running a query.
		if (userId != null && !userId.trim().equals("")) {
			// The id is appended to the SQL text as it is, not bound as a parameter.
			String selectSQL = "SELECT * FROM " + userTableName + "WHERE " + this.userId + "=" + userId;
			ResultSet rs = connection.queryGet(selectSQL);
			User userInformation = null;
			boolean filledUserBean = false;
			try {
				while (rs.next()) {
					// Passing userId makes the bean take the parsed parameter as its id instead of
					// the column value. A parse failure inside createUserFromResultset yields
					// null.
					userInformation = createUserFromResultset(rs, userId);
					filledUserBean = true;
				}
				// With no row the result is null. With several rows the last one read wins.
				if (!filledUserBean) {
					return null;
				} else {
					return userInformation;
				}
			} catch (SQLException e) {
				Debugger.error(getClass(), "Fehler beim lesen eines Users :" + userId);
				e.printStackTrace();
				return null;
			}
		} else {
			Debugger.info(this.getClass(),"getUser: Keine UserId bekommen");
			return null;
		}
	}

	/**
	 * Prueft ob ein User schonmal angelegt waer
	 * @param userId
	 * @return
	 */
	public boolean userIsInDataBase(String userId){
		// Existence is decided by a full user read, so an empty id or a read failure also gives
		// false.
		if(getUser(userId) != null){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loescht einen bestehenden User in der Datenbank
	 *
	 * @param userId
	 */
	public void deleteUser(String userId) {
		// Knows and attends rows that reference the user are deleted before the user row, so no
		// relation rows are left pointing at the removed id.
		removeAllRelationsForUser(userId);
		removeUserFromAttendsRelation(userId);
		String sql = "DELETE FROM " + userTableName + " WHERE " + this.userId + " =" + userId;
		try {
			connection.queryUpdate(sql);
		} catch (Exception e) {
			Debugger.error(getClass(), "User konnte nicht gelöscht werden :" + userId);
			e.printStackTrace();
		}
	}

	/**
	 * Liest alle User aus der Tabelle
	 * @return
	 */
	public List<User> getAllUsers(){
		String sqlAllUserIds = "SELECT * FROM "+ userTableName;
		ResultSet rs = connection.queryGet(sqlAllUserIds);
		List<User> knownUser = new ArrayList<User>();
		try {
			while(rs.next()){
				// Passing null makes createUserFromResultset take each user's id from the id
				// column.
				User userInformation = createUserFromResultset(rs, null);
				knownUser.add(userInformation);
			}
			return knownUser;
		} catch (Exception e) {
			Debugger.error(getClass(), "getAllUsers : Konnte keine Userliste erstellen");
			e.printStackTrace();
			// When reading fails, null is returned instead of the users read so far.
			return null;
		}
	}


	/**
	 * Legt eine Bekanntschaftsbeziehung von userIdOne zu userIdTwo an (nur in diese Richtung)
	 *
	 * @param userIdOne
	 * @param userIdTwo
	 */
	public void addUserKnowsUserRelation(String userIdOne, String userIdTwo) {
		// Only the direction one to two is inserted. A mutual acquaintance needs a second call
		// with the arguments swapped, while removeUserKnowsUserRelation deletes both directions at
		// once.
		if (userIdOne.equals(userIdTwo)) {
			Debugger.error(getClass(),
					" Kann keine Beziehung erstellen die auf sich selbst zeigt " + userIdOne);
			return;
		}
		String[] knowsTableAttributes = {knowsUserOne, knowsUserTwo};
		String[] knowsTableValuesFirstDirection = {userIdOne, userIdTwo};
		String sqlFirstUserRelation = createSimpleInsertStatement(knowsTableName,
				knowsTableAttributes,
				knowsTableValuesFirstDirection);
		connection.queryUpdate(sqlFirstUserRelation, knowsTableValuesFirstDirection);
	}


	/**
	 * Holt sich alle bekannten Benutzer eines Benutzers
	 * @param userId
	 * @return
	 */
	public List<User> getAllUserRelationsForOneUser(String userId){
		if (userId != null && !userId.trim().equals("")) {
			List<User> returnUsers = new ArrayList<User>();
			// Joins knows with users on chat_user_two = id and filters by chat_user_one, so the
			// result holds the users this user knows, not those who know him. For example, with
			// rows (1,2) and (3,1), id 1 yields only user 2.
			String getAllUserFromRelation = "SELECT hwr_chat.chat_users.* FROM " + knowsTableName + "," + userTableName + " WHERE " + knowsUserTwo + " = " + this
					.userId + " AND " + knowsUserOne + "=" + userId;
			ResultSet rs = connection.queryGet(getAllUserFromRelation);
			try {
				while (rs.next()) {
					returnUsers.add(createUserFromResultset(rs, null));
				}
				// If a row fails to read, the users collected up to that point are returned.
				return returnUsers;
			} catch (SQLException e) {
				Debugger.error(getClass(),
						"getAllUserRelationsForOneUser: Konnte Relationen nicht verarbeiten id1" + userId);
				e.printStackTrace();
			}
			return returnUsers;
		} else {
			Debugger.info(this.getClass(),"getAllUserRelationsForOneUser: Keine UserId bekommen");
			return null;
		}
	}


	/**
	 * Loescht einen gegenseitge bekannte Beziehung zwischen zwei Usern
	 * @param userIdOne
	 * @param userIdTwo
	 */
	public void removeUserKnowsUserRelation(String userIdOne, String userIdTwo){
		// Only null is rejected here. Empty strings are not checked, unlike in
		// removeAllRelationsForUser.
		if (userIdOne != null && userIdTwo != null) {
			// AND binds tighter than OR in SQL, so this deletes both the (one,two) row and the
			// (two,one) row.
			String deleteKnowsRelation = "DELETE FROM " + knowsTableName + " WHERE " + knowsUserOne + " =" + userIdOne + " AND " + knowsUserTwo + " =" + userIdTwo
					+ " OR " + knowsUserOne + " =" + userIdTwo + " AND " + knowsUserTwo + " =" + userIdOne;
			connection.queryUpdate(deleteKnowsRelation);
		} else {
			Debugger.info(this.getClass(),"removeUserKnowsUserRelation: Keine UserId bekommen");
		}
	}


	/**
	 * Loescht alle Beziehungen die die userId beinhalten
	 * @param userId
	 */
	public void removeAllRelationsForUser(String userId) {
		if (userId != null && !userId.trim().equals("")) {
			// Matches the id in either column, removing the acquaintances in both directions.
			String deleteAllKnowsRelations =
					"DELETE FROM " + knowsTableName + " WHERE " + knowsUserOne + " =" + userId + " OR " + knowsUserTwo + " =" +
					userId;
			connection.queryUpdate(deleteAllKnowsRelations);
		} else {
			Debugger.info(this.getClass(),"removeAllRelationsForUser: Keine UserId bekommen");
		}
	}

	/**
	 * Erstellt eine neue Gruppe und traegt die angemeldeten Gruppenmitgleider auch in die Tabelle
	 * @param group
	 */
	public int insertGroup(Group group){
		if(group == null){
			Debugger.info(this.getClass(),"insertGroup: Es wurde keine Gruppe angegeben");
			return -1;
		}
		String[] groupTableAttributes = {groupName,groupFounder};
		// The founder is stored only by id, so group.getFounder() must not be null.
		String[] groupTableValues = {group.getName(),group.getFounder().getId() +""};
		String sqlInsertGroup = createSimpleInsertStatement(groupTableName,groupTableAttributes,groupTableValues);
		connection.queryUpdate(sqlInsertGroup, groupTableValues);
		// die neueste Gruppe des Namens ist die eben eingefuegte
		String findGroupEntryId = "SELECT " + groupId + " FROM " + groupTableName + " WHERE " + groupName + " = ? ORDER BY " + groupId;
		ResultSet rs = connection.queryGet(findGroupEntryId, group.getName());
		try {
			// Rows come in ascending id order and each one overwrites the bean's id, so the
			// highest id wins. Groups named "Mathe" with ids 3 and 7 leave the id at 7.
			while(rs.next()){
				group.setId(rs.getInt(groupId));
			}
		} catch (SQLException e) {
			Debugger.error(this.getClass(),"insertGroup: Konnte keine id wiederfinden");
			e.printStackTrace();
		}
		// Members are written to attends only after the id lookup. If the lookup found nothing,
		// the id the bean already had is used.
		if(group.getUser() != null &&  group.getUser().size() != 0) {
			for(User groupUser : group.getUser()){
				attendGroup(groupUser.getId() + "", group.getId() +"");
			}
		}
		return group.getId();
	}


	/**
	 * Holt sich die Informationen zu der Gruppe mit der uebergebenen Id
	 * @param groupId
	 * @return
	 */
	public Group getGroup(String groupId) {
		if(groupId == null){
			Debugger.info(this.getClass(),"insertGroup: Es wurde keine GruppenId angegeben");
			return null;
		}
		Group returnGroup = null;
		// The group id is appended to the SQL text, not bound.
		String sqlGetGroup = "SELECT * FROM " + groupTableName + " WHERE " + this.groupId + "=" + groupId;
		// All users are loaded once, so each founder id can be matched in memory instead of by one
		// query per row.
		List<User> allUsers = getAllUsers();
		ResultSet rs = connection.queryGet(sqlGetGroup);
		try {
			while (rs.next()) {
				User groupFounder = null;
				for(User user: allUsers){
					// If no loaded user has the founder id, the founder stays null.
					if(user.getId() == rs.getInt(this.groupFounder)){
						groupFounder = user;
					}
				}
				returnGroup = new Group(rs.getString(groupName),groupFounder,rs.getInt(this.groupId));
			}
		} catch (Exception e) {
			Debugger.error(this.getClass(),"getGroup: Konnte Group nicht zusammensetzen");
			e.printStackTrace();
		}
		if (returnGroup == null) {
			return null;
		}
		// Members come from a separate attends query and are added after the group itself has been
		// built.
		List<User> groupUser = getAllUsersInGroup(returnGroup.getId());
		for(User user: groupUser){
			returnGroup.addUser(user);
		}
		return returnGroup;
	}


	/**
	 * Gibt einem Nutzer eine neue Gruppe, die er besucht
	 * @param userId
	 * @param groupId
	 */
	public void attendGroup(String userId, String groupId){
		// Nothing here checks whether the user-group pair already exists before inserting it.
		String[] attendsTableAttributes = {attendsUserId,attendsGroupId};
		String[] attendsTableValues = {userId,groupId};
		String sqlAttends = createSimpleInsertStatement(attendsTableName,attendsTableAttributes,attendsTableValues);
		connection.queryUpdate(sqlAttends, attendsTableValues);

	}

	/**
	 * Liest alle Benutzer aus einer bestimmten Gruppe aus
	 * @param groupId
	 * @return
	 */
	public List<User> getAllUsersInGroup(int groupId){
		List<User> returnUsers = new ArrayList<User>();
		// No parameter named userId exists here, so userId is the column name "id", and the join
		// condition is attends.user_id = id.
		String sqlGroupAttends = "SELECT hwr_chat.chat_users.* FROM "+ attendsTableName + "," + userTableName + "WHERE " + attendsUserId + " = "
				+ userId + " AND " + attendsGroupId + " = " + groupId ;
		ResultSet rs = connection.queryGet(sqlGroupAttends);
		try {
			while(rs.next()){
				returnUsers.add(createUserFromResultset(rs, null));
			}
			return returnUsers;
		} catch (Exception e) {
			Debugger.error(this.getClass(),"getAllUsersInGroup: Fehler beim Zuordnen der Benutzer in Gruppe: " + groupId);
			e.printStackTrace();
		}
		return returnUsers;
	}

	/**
	 * Soll alle Gruppen eines Benutzers finden
	 * @param userId
	 * @return
	 */
	public List<Group> getAllGroupsForUser(int userId){
		List<Group> returnGroups = new ArrayList<Group>();
		Group returnGroup = null;
		List<User> allUsers = getAllUsers();
		// Here the int parameter userId hides the field, so its value is appended, while groupId
		// is the field "id", giving the join condition group_id = id.
		String sqlGroupAttends = "SELECT hwr_chat.chat_group.* FROM "+ attendsTableName + "," + groupTableName + "WHERE " + attendsUserId + " = "
				+ userId + " AND " + attendsGroupId + " = " + groupId ;
		ResultSet rs = connection.queryGet(sqlGroupAttends);
		try {
			while(rs.next()){
				User groupFounder = null;
				for(User user: allUsers){
					if(user.getId() == rs.getInt(this.groupFounder)){
						groupFounder = user;
					}
				}
				// groupId is the field here, so the column "id" is read for the group's id.
				returnGroup = new Group(rs.getString(groupName),groupFounder,rs.getInt(groupId));
				returnGroups.add(returnGroup);
			}
			return returnGroups;
		} catch (Exception e) {
			Debugger.error(this.getClass(),"getAllUsersInGroup: Fehler beim Zuordnen der Benutzer in Gruppe: " + groupId);
			e.printStackTrace();
		}
		return returnGroups;
	}

	/**
	 * Loescht eine Gruppe
	 * @param groupId
	 */
	public void removeGroup(String groupId) {
		// Attends rows go first, so no membership keeps referring to the deleted group.
		removeGroupFromAttendsRelation(groupId);
		String deleteGroup = "DELETE FROM " + groupTableName + " WHERE " + this.groupId + " =" + groupId;
		connection.queryUpdate(deleteGroup);
	}

	/**
	 * Loescht die Eintraege im attend Realtion fuer eine Gruppe
	 * @param groupId
	 */
	public void removeGroupFromAttendsRelation(String groupId) {
		String deleteUserAttendsGroup = "DELETE FROM " + attendsTableName + " WHERE " + attendsGroupId + " =" + groupId;
		connection.queryUpdate(deleteUserAttendsGroup);
	}

	/**
	 * Loesch eine Nutzer aus dem attends-Relation
	 * @param userId
	 */
	public void removeUserFromAttendsRelation(String userId){
		String deleteUserAttendsGroup = "DELETE FROM " + attendsTableName + " WHERE " + attendsUserId + " =" + userId;
		connection.queryUpdate(deleteUserAttendsGroup);
	}

	/**
	 * Holt sich alle Gruppen aus der Datenbank
	 * @return
	 */
	public List<Group> getAllGroups(){
		String sqlGetAllGroups = "SELECT * FROM "+ groupTableName;
		List<Group> knownGroups = new ArrayList<Group>();
		ResultSet rs = connection.queryGet(sqlGetAllGroups);
		try {
			while(rs.next()){
				// The founder is a placeholder User that carries only the founder id. This avoids
				// a user lookup per group, so the name and the other fields are not real data.
				Group group = new Group(rs.getString(groupName),
						new User("Dummy User",0,rs.getInt(groupFounder)),
						rs.getInt(groupId));
				knownGroups.add(group);
			}
			return knownGroups;
		} catch (Exception e) {
			Debugger.error(this.getClass(),"getAllGroups: Fehler beim zurodenen der Gruppen");
			e.printStackTrace();
			return null;
		}
	}




	/**
	 * Methode die ein Insertstatement mit einem Platzhalter ? je Wert fuer ein Prepared Statement erstellt
	 * @param tableName
	 * @param attributes
	 * @param values
	 * @return
	 */
	public String createSimpleInsertStatement(String tableName, String[] attributes, String[] values) {
		// On mismatched lengths the method returns null instead of a statement.
		if (attributes.length != values.length) {
				return null;
		}
		StringBuffer sql = new StringBuffer();
		// Example: table t with attributes {a,b} yields "INSERT INTO t( `a`  ,`b` )VALUES (?  ,?
		// )". There is one ? per value, in array order.
		sql.append("INSERT INTO " + tableName + "( ");
		for (int i = 0; i < attributes.length; i++) {
			sql.append("`" + attributes[i] + "` ");
			if (i != attributes.length - 1) {
				sql.append(" ,");
			}
		}
		sql.append(")");
		sql.append("VALUES (");
		for (int i = 0; i < values.length; i++) {
			sql.append("? ");
			if (i != values.length - 1) {
				sql.append(" ,");
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Erzeugt ein SQL-String zum Aktualisieren von Eintraegen in der Datenbank, mit einem Platzhalter ? je Wert
	 * @param tableName
	 * @param updateCritera
	 * @param updateValue
	 * @param attributes
	 * @param values
	 * @return
	 */
	public String createSimpleUpdateStatement(String tableName, String updateCritera, String updateValue, String[] attributes, String[] values) {
		if (attributes.length != values.length) {
			return null;
		}
		StringBuffer sql = new StringBuffer();
		// Example: attributes {a,b}, criterion id and value 5 yield "UPDATE t SET `a` = ?  ,`b` =
		// ? WHERE `id` =5".
		sql.append("UPDATE " + tableName + " SET ");
		for (int i = 0; i < attributes.length; i++) {
			sql.append("`" + attributes[i] + "` = ? ");
			if (i != attributes.length - 1) {
				sql.append(" ,");
			}
		}
		sql.append("WHERE ");
		// The criterion value is appended literally, so the values array only has to supply the
		// SET placeholders.
		sql.append("`" + updateCritera + "` =" + updateValue);
		return sql.toString();
	}

	/**
	 * Baut einen Benutzer aus einer Result menge
	 * @param rs
	 * @param userId
	 * @return
	 */
	public User createUserFromResultset(ResultSet rs, String userId){
		User userInformation = null;
		try {
			if(userId != null){
				// The second constructor argument is the password column read as an int. When
				// userId is given, it is parsed and used in place of the id column.
				userInformation = new User(rs.getString(userNickName), rs.getInt(userPassword),
						Integer.parseInt(userId));
			} else {
				userInformation = new User(rs.getString(userNickName),rs.getInt(userPassword),rs.getInt(this.userId));
			}
			userInformation.setCity(rs.getString(userCity));
			userInformation.setCourse(rs.getString(userCourse));
			userInformation.setFirstName(rs.getString(userFirstName));
			userInformation.setHobby(rs.getString(userHobby));
			userInformation.setLastName(rs.getString(userLastName));
			userInformation.setMobile(rs.getString(userMobile));
			userInformation.setEMail(rs.getString(userEmail));
			userInformation.setProfilePictureLink(rs.getString(userProfilePictureLink));
			userInformation.setStatusMessage(rs.getString(userStatusMessage));
		} catch (Exception e){
			Debugger.error(getClass(), "createUserFromResultset: Konnte User nicht zusammensetzen");
			e.printStackTrace();
		}
		return userInformation;
	}
}
