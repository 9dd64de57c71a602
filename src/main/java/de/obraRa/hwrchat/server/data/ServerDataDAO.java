/*
 * Keeps every user and group from DatabaseServerDAO in memory, answers lookups from those lists,
 * and sends each relation or record change both to the in-memory objects and to the database.
 * Loading runs in a fixed order: users with their user-to-user links, then groups with founder and
 * members, then each user's groups. All links resolve through two id maps to the single loaded
 * object per id, so a change made through one list shows in every other list holding that object.
 * Most methods that read a map clear and rebuild it from the current list first, because inserts
 * and deletes do not keep the maps up to date.
 */
package de.obraRa.hwrchat.server.data;

import de.blackshark.debugger.Debugger;
import de.obraRa.hwrchat.model.Group;
import de.obraRa.hwrchat.model.User;
import de.obraRa.hwrchat.server.persistence.DatabaseServerDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class ServerDataDAO
{

	/**
	 * Every method that changes data calls this after changing the in-memory objects.
	 */
	private DatabaseServerDAO database = new DatabaseServerDAO();

	private List<User> _knownUserList = new ArrayList<User>();
	private List<Group> _knownGroupList = new ArrayList<Group>();
	

	/**
	 * Rebuilt from a list before use, not kept in step with the lists.
	 */
	private Map<Integer, User> _simpleIdtoUserMap = new HashMap<Integer, User>();
	private Map<Integer, Group> _simpleIdtoGroupMap = new HashMap<Integer, Group>();

	/**
	 * Users must be loaded first, because getAllGroups resolves founders and members through
	 * _knownUserList. updateUserKnowsGroupsRelations then uses the group map that getAllGroups has
	 * just filled.
	 */
	public ServerDataDAO()
	{
		_knownUserList = getAllUsers();
		_knownGroupList = getAllGroups();

		updateUserKnowsGroupsRelations(_knownUserList, _knownGroupList);
		

	}


	/**
	 * Each user returned by the relation query is used only for its id and is replaced by the
	 * loaded user with that id, so links point at shared objects. An id with no loaded user adds
	 * null.
	 */
	private List<User> getAllUsers()
	{
		List<User> allDatabaseUsers = database.getAllUsers();

		// The map must be filled before the loop, since every relation is resolved through it.
		updateSimpleIdToUserMap(allDatabaseUsers);


		for (User oneUser : allDatabaseUsers)
		{
			List<User> dummyUserList = database.getAllUserRelationsForOneUser(oneUser.getId() + "");

			for (User dummyUser : dummyUserList)
			{
				oneUser.addKnowingUsers(_simpleIdtoUserMap.get(dummyUser.getId()));
			}
			
		}

		return allDatabaseUsers;
	}

	/**
	 * The database id is written onto the caller's object before caching, so the cached user and
	 * the caller share the id.
	 */
	public int insertUser(User pUser)
	{
		int userId = database.insertUser(pUser);

		pUser.setId(userId);

		addKnownUserList(pUser);
		
		return userId;
	}

	/**
	 * Copies the new data onto every cached user with the same id, then writes the passed object
	 * to the database.
	 */
	public void updateUser(User user)
	{

		for (User possibleUser : _knownUserList)
		{
			if (possibleUser.getId() == user.getId())
			{
				possibleUser.updateInformations(user);
			}
		}

		database.updateUser(user);

	}

	public User getUserById(int userId)
	{
		User possibleUser;

		// A negative id is logged and gives null. An unknown id gives null without a log entry.
		if (userId >= 0)
		{
			Iterator<User> iterator = _knownUserList.iterator();
			while (iterator.hasNext())
			{
				possibleUser = iterator.next();
				if (possibleUser.getId() == userId)
				{
					return possibleUser;
				}
			}
		}
		else
		{
			Debugger.info(getClass(), "getUser: Keine UserId bekommen");
			return null;
		}

		return null;
	}

	public User getUserByName(String userName)
	{
		User possibleUser;

		// Both names are trimmed before comparing, so a search for " abc " finds a stored "abc".
		if (userName != null && userName.trim().equals("") == false)
		{
			Iterator<User> iterator = _knownUserList.iterator();
			while (iterator.hasNext())
			{
				possibleUser = iterator.next();
				if (possibleUser.getName().trim().equals(userName.trim()))
				{
					return possibleUser;
				}
			}
		}
		else
		{
			Debugger.info(getClass(), "getUser: Keinen Namen bekommen");
			return null;
		}
		return null;
	}

	public boolean userIsInDataBaseById(int userId)
	{
		if (getUserById(userId) != null)
		{
			return true;
		}

		return false;
	}

	public boolean userIsInDataBaseByName(String userName)
	{
		if (getUserByName(userName) != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Relations are removed while the user is still in the list, so the map can find it. The break
	 * stops the for-each loop right after the remove, before the iterator can fail on the changed
	 * list. The database delete runs even when no cached user matched.
	 */
	public void deleteUserById(int userId)
	{

		for (User possibleUser : _knownUserList)
		{
			if (possibleUser.getId() == userId)
			{
				removeAllRelationsForUser(userId);
				_knownUserList.remove(possibleUser);
				break;
			}
		}

		database.deleteUser(userId + "");
	}

	public void addUserKnowsUserRelation(int userIdOne, int userIdTwo)
	{
		// The map is rebuilt so that users inserted since the last rebuild are found. An unknown
		// userIdOne throws a NullPointerException. Only userIdOne's list gains an entry in memory.
		updateSimpleIdToUserMap(_knownUserList);
		_simpleIdtoUserMap.get(userIdOne).getKnowingUsers()
				.add(_simpleIdtoUserMap.get(userIdTwo));

		database.addUserKnowsUserRelation(userIdOne + "", userIdTwo + "");
	}

	/**
	 * Returns the cached list itself, not a copy, or null for an unknown id.
	 */
	public List<User> getAllUserRelationsForOneUser(int userId)
	{
		User possibleUser;

		Iterator<User> iterator = _knownUserList.iterator();
		while (iterator.hasNext())
		{
			possibleUser = iterator.next();
			if (possibleUser.getId() == userId)
			{
				return possibleUser.getKnowingUsers();
			}
		}

		return null;
	}

	public void removeUserKnowsUserRelation(int userIdOne, int userIdTwo)
	{

		if (userIdOne >= 0 && userIdTwo >= 0)
		{
			updateSimpleIdToUserMap(_knownUserList);
			// Unlike the add, this removes the link in both directions.
			_simpleIdtoUserMap.get(userIdOne).getKnowingUsers()
					.remove(_simpleIdtoUserMap.get(userIdTwo));

			_simpleIdtoUserMap.get(userIdTwo).getKnowingUsers()
					.remove(_simpleIdtoUserMap.get(userIdOne));

			database.removeUserKnowsUserRelation(userIdOne + "", userIdTwo + "");

		}
		else
		{
			Debugger.info(getClass(), "removeUserKnowsUserRelation: UserId darf nicht kleiner -1 sein");
			return;
		}

	}

	/**
	 * Removes the user from every cached user's list of known users. Group memberships are not
	 * touched here.
	 */
	public void removeAllRelationsForUser(int userId)
	{
		User userToRemove;
		if (userId >= 0)
		{
			updateSimpleIdToUserMap(_knownUserList);
			userToRemove = _simpleIdtoUserMap.get(userId);
		}
		else
		{
			Debugger.info(getClass(), "removeAllRelationsForUser: UserId darf nicht kleiner -1 sein");
			return;
		}

		for (User knowingUser : _knownUserList)
		{
			knowingUser.getKnowingUsers().remove(userToRemove);
		}

		database.removeAllRelationsForUser(userId + "");

	}

	/**
	 * Unlike the name lookup, this match is case-sensitive and does not trim: "ab" finds "cab" but
	 * not "AB".
	 */
	public List<User> searchForUsers(String userNickName)
	{

		if (userNickName != null && userNickName.trim().equals("") == false)
		{

			List<User> foundUserList = new ArrayList<>();

			for (User user : _knownUserList)
			{
				if (user.getName().contains(userNickName))
				{
					foundUserList.add(user);
				}
			}

			return foundUserList;
		}
		else
		{
			Debugger.info(getClass(), "searchForUsers: User name darf nicht leer sein");
			return null;
		}

	}

	public boolean userKnowsUser(int userIdOne, int userIdTwo)
	{
		boolean theyKnow = false;
		User userfriend;

		// An unknown userIdOne gives null here, and the loop below then throws a
		// NullPointerException.
		List<User> friendlist = this.getAllUserRelationsForOneUser(userIdOne);

		for (Iterator<User> iterator = friendlist.iterator(); iterator.hasNext();)
		{
			userfriend = iterator.next();

			if (userfriend.getId() == userIdTwo)
			{
				theyKnow = true;
			}
		}

		return theyKnow;
	}


	private List<Group> getAllGroups()
	{
		List<Group> allDatabaseGroups = database.getAllGroups();
		
		

		updateSimpleIdToGroupMap(allDatabaseGroups);
		// _knownUserList must already be set, which the constructor's order ensures.
		updateSimpleIdToUserMap(_knownUserList);


		for (Group group : allDatabaseGroups)
		{

			// The founder from the database is used only for its id and is replaced by the loaded
			// user.
			int founderUserId = group.getFounder().getId();
			group.setFounder(_simpleIdtoUserMap.get(founderUserId));

			List<User> dummyUserAttendsGroup = database.getAllUsersInGroup(group.getId());

			for (User dummyUserInGroup : dummyUserAttendsGroup)
			{
				User realLocalUser = _simpleIdtoUserMap.get(dummyUserInGroup.getId());
				group.getUser().add(realLocalUser);
			}

		}

		return allDatabaseGroups;
	}

	/**
	 * The group map is not updated here; attendGroup rebuilds it before use.
	 */
	public int insertGroup(Group group)
	{

		int dataBaseGroupId = database.insertGroup(group);

		group.setId(dataBaseGroupId);

		_knownGroupList.add(group);

		return dataBaseGroupId;
	}

	public Group getGroupById(int groupId)
	{
		Group possibleGroup;

		Iterator<Group> iterator = _knownGroupList.iterator();
		while (iterator.hasNext())
		{
			possibleGroup = iterator.next();
			if (possibleGroup.getId() == groupId)
			{
				return possibleGroup;
			}
		}

		return null;
	}

	public Group getGroupByName(String groupName)
	{
		Group possibleGroup;

		Iterator<Group> iterator = _knownGroupList.iterator();
		while (iterator.hasNext())
		{
			possibleGroup = iterator.next();
			// Unlike getUserByName, a null groupName is not checked and throws a
			// NullPointerException.
			if (possibleGroup.getName().trim().equals(groupName.trim()))
			{
				return possibleGroup;
			}
		}

		return null;
	}

	public void attendGroup(int userId, int groupId)
	{
		// Both maps are rebuilt so that a user or group inserted since loading is found.
		// Membership is added on the group side and the user side.
		updateSimpleIdToGroupMap(_knownGroupList);
		updateSimpleIdToUserMap(_knownUserList);
		
		_simpleIdtoGroupMap.get(groupId).getUser().add(_simpleIdtoUserMap.get(userId));
		_simpleIdtoUserMap.get(userId).addKnowingGroup(_simpleIdtoGroupMap.get(groupId));
		database.attendGroup(userId + "", groupId + "");
	}

	public List<User> getAllUsersInGroup(int groupId)
	{
		Group knownGroup;

		Iterator<Group> iterator = _knownGroupList.iterator();
		while (iterator.hasNext())
		{
			knownGroup = iterator.next();
			if (knownGroup.getId() == groupId)
			{
				return knownGroup.getUser();
			}
		}

		return null;
	}

	public void removeGroup(int groupId)
	{

		// Only the group list changes here. Breaking right after the remove keeps the for-each
		// loop from going on over the changed list.
		for (Group knownGroup : _knownGroupList)
		{

			if (knownGroup.getId() == groupId)
			{
				_knownGroupList.remove(knownGroup);
				break;
			}

		}

		database.removeGroup(groupId + "");
	}

	/**
	 * Takes the user out of every cached group's member list, then clears the attends rows in the
	 * database.
	 */
	public void removeUserFromAttendsRelation(int userId)
	{

		updateSimpleIdToUserMap(_knownUserList);
		User deleteUserFromAllGroups = _simpleIdtoUserMap.get(userId);

		for (Group knownGroup : _knownGroupList)
		{
			knownGroup.getUser().remove(deleteUserFromAllGroups);
		}

		database.removeUserFromAttendsRelation(userId + "");
	}


	public void updateSimpleIdToUserMap(List<User> allDatabaseUsers)
	{
		// Clearing first drops ids that are no longer in the list. If two users share an id, the
		// later one wins.
		_simpleIdtoUserMap.clear();
		for (User user : allDatabaseUsers)
		{
			_simpleIdtoUserMap.put(user.getId(), user);
		}
	}
	
	public void updateSimpleIdToUserMap()
	{
		_simpleIdtoUserMap.clear();
		for (User user : _knownUserList)
		{
			_simpleIdtoUserMap.put(user.getId(), user);
		}
	}

	public void updateSimpleIdToGroupMap(List<Group> allDatabaseGroups)
	{
		_simpleIdtoGroupMap.clear();
		for (Group group : allDatabaseGroups)
		{
			_simpleIdtoGroupMap.put(group.getId(), group);
		}
	}

	/**
	 * Relies on _simpleIdtoGroupMap being filled by getAllGroups; a group id missing from that map
	 * adds null.
	 */
	private void updateUserKnowsGroupsRelations(List<User> pKnownUsers, List<Group> pKnownGroups)
	{
		for (User oneUser : pKnownUsers)
		{
			List<Group> dummyGroupList = database.getAllGroupsForUser(oneUser.getId());

			for (Group dummyGroup : dummyGroupList)
			{
				oneUser.addKnowingGroup(_simpleIdtoGroupMap.get(dummyGroup.getId()));
			}
		}
	}

	
	public List<Group> searchForGroups(String groupName)
	{
		if (groupName != null && groupName.trim().equals("") == false)
		{

			List<Group> foundGroupList = new ArrayList<>();

			for (Group group : _knownGroupList)
			{
				if (group.getName().contains(groupName))
				{
					foundGroupList.add(group);
				}
			}

			return foundGroupList;
		}
		else
		{
			Debugger.info(getClass(), "searchForGroups: Group name darf nicht leer sein");
			return null;
		}
	}

	public boolean userIsInGroup(int userId, int groupId)
	{
		boolean theyKnow = false;
		Group userGroup;

		User foundUser = this.getUserById(userId);

		// An unknown userId makes foundUser null, and this call then throws a
		// NullPointerException.
		for (Iterator<Group> iterator = foundUser.getKnowingGroups().iterator(); iterator.hasNext();)
		{
			userGroup = iterator.next();

			if (userGroup.getId() == groupId)
			{
				theyKnow = true;
			}
		}

		return theyKnow;
	}
	
	/**
	 * Returns the live list, so changes to it change the cache.
	 */
	public List<User> getKnownUserList() {
		return _knownUserList;
	}

	/**
	 * Replaces the list reference; the id maps still show the old list until the next rebuild.
	 */
	public void setKnownUserList(List<User> pKnownUserList) {
		this._knownUserList = pKnownUserList;
	}
	
	public void addKnownUserList(User pUser) {
		this._knownUserList.add(pUser);
	}

	public List<Group> getKnownGroupList() {
		return _knownGroupList;
	}

	public void setKnownGroupList(List<Group> pKnownGroupList) {
		this._knownGroupList = pKnownGroupList;
	}
	
	public void addKnownGroupList(Group pGroup) {
		this._knownGroupList.add(pGroup);
	}


}
