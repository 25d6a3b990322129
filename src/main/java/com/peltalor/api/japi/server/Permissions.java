/*
 * Singleton that answers whether a user may list, trade or get market data for a contract, trader
 * account or order type. Mappings from groups to users and accounts, and from contract categories
 * to accounts and contracts, are added over time, and changes to them clear a built flag. The next
 * isPermitted call with a user name then rebuilds the per-user permission tables. Market data is
 * checked against user attributes, order types against a wildcard table, and other subjects
 * against the rebuilt tables.
 */
package com.peltalor.api.japi.server;

import com.peltalor.stas.ContractCategoryContractMapping;
import com.peltalor.stas.ContractCategoryTraderAccountMapping;
import com.peltalor.stas.MessageKind;
import com.peltalor.stas.TraderAccountGroupTraderAccountMapping;
import com.peltalor.stas.TraderAccountGroupUserMapping;
import com.peltalor.stas.UserAttributes;
import com.peltalor.util.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Permissions {
	
	public enum AccessSubject {CONTRACT, TRADER_ACCOUNT, ORDER_TYPE};
	public enum AccessAction {LIST, TRADE, MARKET_DATA};
	/**
	 * Attribute values that deny market data, matched after upper-casing.
	 */
	private static final String[] NO_VALUES = new String[] {"NO", "N", "FALSE"};
	final private static Logger LOGGER = Logger.getLogger(Permissions.class);
	private static Permissions INSTANCE = new Permissions();
	/**
	 * Maps a group id to user names.
	 */
	private final Map<String, Set<String>> userGroups = new HashMap<String, Set<String>>();
	/**
	 * Maps a group id to trader account ids.
	 */
	private final Map<String, Set<String>> groupTraderAccounts = new HashMap<String, Set<String>>();
	/**
	 * Account id to users, derived afresh on each rebuild.
	 */
	private final Map<String, Set<String>> traderAccountUsers = new HashMap<String, Set<String>>();
	/**
	 * Maps a contract category to '|'-separated contract keys.
	 */
	private final Map<String, Set<String>> categoryContracts = new HashMap<String, Set<String>>();
	/**
	 * Maps a contract category to trader account ids.
	 */
	private final Map<String, Set<String>> categoryTraderAccounts = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> unusedPermissionSets = new HashMap<String, Set<String>>();
	/**
	 * Keys are the user name followed by the subject parts.
	 */
	private final Map<AccessSubject, Map<List<String>, Set<AccessAction>>> permissionsBySubject = new HashMap<AccessSubject, Map<List<String>, Set<AccessAction>>>();
        /**
         * Keys are exchange/orderTypeId/user from buildKey, where any part may be the wildcard
         * "#"; values allow or deny.
         */
        private final Map<String,Boolean> orderTypePermissions = new HashMap<String,Boolean>();
	/**
	 * Cleared by user and group changes; either flag alone forces a full rebuild of both tables.
	 */
	private boolean permissionsBuilt = false;
	private boolean categoryPermissionsBuilt = false;
	

	private Permissions() {
		for (AccessSubject subject : AccessSubject.values()) {
			// Every subject gets an empty table up front, so later lookups by subject never return
			// null.
			permissionsBySubject.put(subject, new HashMap<List<String>, Set<AccessAction>>());
		}
	}
	
	/*
	 * Grants the given actions to every user of a trader account group on each account of that group,
	 * and records the users of each trader account.
	 */
	private void buildTraderAccountPermissions(AccessAction... actions) {
		// Replaces the whole table, so users or accounts removed since the last build lose their
		// grants.
		Map<List<String>, Set<AccessAction>> taPermissions = permissionsBySubject.get(AccessSubject.TRADER_ACCOUNT);
		taPermissions.clear();
		traderAccountUsers.clear();

		for (String group : groupTraderAccounts.keySet()) {
			// A group with no user mapping still records its accounts, each with an empty user
			// set.
			Set<String> users = userGroups.getOrDefault(group, new HashSet<String>());
			for (String acctId : groupTraderAccounts.get(group)) {
				// Users from several groups that map to one account are merged.
				Set<String> acctUsers = traderAccountUsers.get(acctId);
				if (acctUsers == null) {
					acctUsers = new HashSet<String>();
					traderAccountUsers.put(acctId, acctUsers);
				}
				acctUsers.addAll(users);
				
				for (String userName : users) {
					// Each user of the group gets exactly the given actions on the account, under
					// the key (user, account).
					taPermissions.put(permissionKey(userName,  acctId), new HashSet<AccessAction>(Arrays.asList(actions)));
				}
			}
		}		
	}
	
	private void buildContractPermissions(AccessAction... actions) {
		Map<List<String>, Set<AccessAction>> contractPermissions = permissionsBySubject.get(AccessSubject.CONTRACT);
		contractPermissions.clear();
		/*
		 * Grants the given actions on every contract of a category to every user of the
		 * trader accounts mapped to that category.
		 */
		for (String contractGroup : categoryTraderAccounts.keySet()) {
			Set<String> accts = categoryTraderAccounts.get(contractGroup);
			Set<String> contracts = categoryContracts.get(contractGroup);
			if (contracts == null) {
				// Categories that have accounts but no contracts grant nothing.
				continue;
			}
			for (String acctId : accts) {
				Set<String> acctUsers = traderAccountUsers.get(acctId);
				if (acctUsers == null)
				{
					// Accounts that no group maps to have no users, so they add nothing.
					continue;
				}
	
				for (String userName : acctUsers) {
					for (String contractKey : contracts) {
						// Contract keys are '|'-separated; the parts form the permission key
						String[] splitkey = contractKey.split("\\|");
						// For example, user u and contract "A|B" give the key (u, A, B), so
						// callers must pass the contract parts separately.
						List<String> userContractKey = permissionKey(userName, splitkey);
						Set<AccessAction> acts = contractPermissions.get(userContractKey);
						if (acts == null) {
							acts = new HashSet<AccessAction>();
							contractPermissions.put(userContractKey,  acts);
						}
						// Actions are added rather than replaced, so a contract reachable through
						// several categories or accounts keeps the union.
						acts.addAll(Arrays.asList(actions));
					}
				}
			}
		}
	}

	
	/**
	 * Setting the category mappings clears categoryPermissionsBuilt, which triggers a rebuild
	 * just as a user or group change does.
	 */
	private synchronized void rebuildIfNeeded() {
		if (!permissionsBuilt || !categoryPermissionsBuilt) {
			// Trader accounts are built first because the contract build reads the account users
			// filled in here.
			buildTraderAccountPermissions(AccessAction.TRADE);
			buildContractPermissions(AccessAction.LIST, AccessAction.TRADE);
			// Both flags are set after the rebuild, so later checks reuse the tables until the
			// next add or remove.
			permissionsBuilt = true;
			categoryPermissionsBuilt = true;
		}

	}
	
	private boolean isMarketDataPermitted(String userName, AccessSubject subject, AccessAction action, String[] otherInfo) {
		assert action == AccessAction.MARKET_DATA;
		// Only contract checks with exactly two extra values are looked up; every other case is
		// allowed.
		if (subject != AccessSubject.CONTRACT || otherInfo.length != 2) {
			return true;
		}
	
		// The attribute is keyed by the user, the market data message kind and the two extra
		// values in order.
		String attr = UserAttributes.getInstance().get(userName, MessageKind.MKDATA.toString(), otherInfo[0], otherInfo[1]);	
		// For example, "no" becomes "NO" and denies, while a missing attribute or "yes" allows.
		return attr == null || ! Arrays.asList(NO_VALUES).contains(attr.toUpperCase());
	}

	public static Permissions getInstance() {
		return INSTANCE;
	}
	
	public void addUserGroupMapping(TraderAccountGroupUserMapping userGroupMapping) {
		permissionsBuilt = false;
		Set<String> userSet = userGroups.get(userGroupMapping.getGroupId());
		if (userSet == null) {
			userSet = new HashSet<String>();
			userGroups.put(userGroupMapping.getGroupId(), userSet);
		}
		// Adds to any users already mapped to the group; nothing is removed here.
		userSet.addAll(userGroupMapping.getUsers());

	}
	
	public void addGroupTraderAccountMapping(TraderAccountGroupTraderAccountMapping groupAccountMapping) {
		permissionsBuilt = false;
		Set<String> acctSet = groupTraderAccounts.get(groupAccountMapping.getGroupId());
		if (acctSet == null) {
			acctSet = new HashSet<String>();
			groupTraderAccounts.put(groupAccountMapping.getGroupId(), acctSet);
		}
		// Accounts from the mapping are merged into the group's existing set.
		acctSet.addAll(groupAccountMapping.getAccounts());

	}
	
	public void addCategoryTraderAccountMapping(ContractCategoryTraderAccountMapping categoryAccountMapping) {
		categoryPermissionsBuilt = false;
		Set<String> acctSet = categoryTraderAccounts.get(categoryAccountMapping.getContractCategory());
		if (acctSet == null) {
			acctSet = new HashSet<String>();
			categoryTraderAccounts.put(categoryAccountMapping.getContractCategory(), acctSet);
		}
		// Category sets are merged the same way, and clearing categoryPermissionsBuilt is enough
		// to force the rebuild.
		acctSet.addAll(categoryAccountMapping.getAccounts());

	}
	
	public void addCategoryContractMapping(ContractCategoryContractMapping categoryContractMapping) {
		categoryPermissionsBuilt = false;
		Set<String> contractSet = categoryContracts.get(categoryContractMapping.getContractCategory());
		if (contractSet == null) {
			contractSet = new HashSet<String>();
			categoryContracts.put(categoryContractMapping.getContractCategory(), contractSet);
		}
		contractSet.addAll(categoryContractMapping.getContracts());

	}
	
        public synchronized void addUserGroup(String groupId, String userName) {
                permissionsBuilt = false;
                Set<String> userSet = userGroups.get(groupId);
                if (userSet == null) {
                        userSet = new HashSet<String>();
                        userGroups.put(groupId, userSet);
                }
                // A user already in the group leaves the set unchanged, but the flag is still
                // cleared.
                userSet.add(userName);
        }
        

        public synchronized void removeUserGroup(String groupId, String userName) {
                permissionsBuilt = false;
                Set<String> userSet = userGroups.get(groupId);
                if (userSet != null) {
                        // Removing from an unknown group does nothing beyond clearing the flag.
                        userSet.remove(userName);
                }
        }

        public synchronized void addGroupTraderAccount(String groupId, String acctId) {
                permissionsBuilt = false;
                Set<String> acctSet = groupTraderAccounts.get(groupId);
                if (acctSet == null) {
                        acctSet = new HashSet<String>();
                        groupTraderAccounts.put(groupId, acctSet);
                }
                acctSet.add(acctId);
        }

        public synchronized void removeGroupTraderAccount(String groupId, String acctId) {
                permissionsBuilt = false;
                Set<String> acctSet = groupTraderAccounts.get(groupId);
                if (acctSet != null) {
                        acctSet.remove(acctId);
                }

        }

        private String buildKey(String key1, String key2, String key3) {
            String rc = "";
            // Parts are joined with '/', so ("X","T","u") gives "X/T/u".
            if (key1 != null && key2 != null && key3 != null) {
                rc = key1 + "/";
                rc += key2 + "/";
                rc += key3;
            }
            return rc;
        }
        
        public synchronized void setOrderTypePermission(String exchange, String orderTypeId, String username, boolean acc) {
            // Calls with any null part are ignored; a later call for the same three parts replaces
            // the value.
            if (exchange != null && orderTypeId != null && username != null) {
                String key = buildKey(exchange,orderTypeId,username);
                orderTypePermissions.put(key, acc);
            }            
        }

        public synchronized void removeOrderTypePermission(String exchange, String orderTypeId,String username) {
            if (exchange != null && orderTypeId != null && username != null) {
                String key = buildKey(exchange,orderTypeId,username);
                // Removes only the exact entry; wildcard entries for the same exchange still
                // apply.
                orderTypePermissions.remove(key);
            }                        
        }

    
    /**
     * User name then each part in order, so ("u","A","B") and ("u","A|B") differ.
     */
    private List<String> permissionKey(String userName, String... subjectIdentifier) {
		List<String> key = new ArrayList<String>();
		key.add(userName);
		for (String identifierPart : subjectIdentifier) {
			key.add(identifierPart);
		}
		return key;
	}

	public boolean isPermitted(String userName,  AccessSubject subject, AccessAction action, String... otherInfo) {
		boolean rc = true;
		// A null or empty user name is allowed without any check.
		if (userName != null && userName.length() > 0) {
			rebuildIfNeeded();
			switch (action) {
			case MARKET_DATA:
				rc = isMarketDataPermitted(userName, subject, action, otherInfo);
				break;
			default:
				// With this check turned off in Config, every action other than market data is
				// allowed.
				if (Config.allowPermissionCheck()) {
                    if (subject == AccessSubject.ORDER_TYPE) {
                        // Expects the exchange and the order type id as the first two extra
                        // values.
                        rc = isOrderTypePermitted(otherInfo[0],otherInfo[1],userName);
                    } else {
                        // Looks up the exact (user, parts...) key; a missing entry denies.
                        Set<AccessAction> allowedActions = permissionsBySubject.get(subject).get(permissionKey(userName, otherInfo));
                        rc =  allowedActions != null && allowedActions.contains(action);                    
                    }
                }
			}
		}
		return rc;
	}
	
        private boolean isOrderTypePermitted(String exchange, String orderTypeId, String userName) {
            // Any null part denies; with all parts present the default is to allow.
            boolean rc = false;
            
            if (exchange != null && orderTypeId != null && userName != null) {
                
                // The lookup falls back from the most to the least specific key. For exchange X,
                // type T and user u it tries X/T/u, X/T/#, X/#/#, then #/#/#, and the first entry
                // found decides.
                rc = true;
                
                // Look for the most specific entry first
                String key = buildKey(exchange,orderTypeId,userName);
                Boolean acc = orderTypePermissions.get(key);
                
                // Not found, so just check exchange and orderTypeId
                if (acc == null) {
                    key = buildKey(exchange,orderTypeId,"#");
                    acc = orderTypePermissions.get(key);
                }
                
                // Still not found, look for exchange restriction
                if (acc == null) {
                    key = buildKey(exchange,"#","#");
                    acc = orderTypePermissions.get(key);
                }
                
                // Still not found, look for a global entry
                if (acc == null) {
                    key = buildKey("#","#","#");
                    acc = orderTypePermissions.get(key);
                }
                if (LOGGER.isEnabledFor(Level.DEBUG)) {
                    LOGGER.log(Level.DEBUG, "isOrderTypePermitted: "
                            + "Exchange=" + exchange 
                            + " orderTyeId=" + orderTypeId
                            + " userName=" + userName
                            + " OrderTypeConfig=" + orderTypePermissions
                            + " Result=" + acc);
                }
                // Allow by default when no entry matched
                rc = (acc == null) ? true : acc;
            }  
            return rc;
        }

	public void reset() {
		userGroups.clear();
		groupTraderAccounts.clear();
		traderAccountUsers.clear();
		categoryContracts.clear();
		categoryTraderAccounts.clear();
		unusedPermissionSets.clear();
                orderTypePermissions.clear();
		for (AccessSubject subject : permissionsBySubject.keySet()) {
			permissionsBySubject.get(subject).clear();
		}
	}
}
