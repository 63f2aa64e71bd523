package town.dataserver.tools;

/**
 * Access checks against a list of granted ACL ids (see config.ACL): each asks whether the id is
 * in the list. A missing list grants nothing.
 */
public class AclChecker {
	public static boolean hasKey(int key, int[] aclList) {
		if (aclList == null)
			return false;
		// Linear scan: duplicates in the list are harmless, and an empty list grants nothing, like
		// null.
		for (int granted : aclList) {
			if (granted == key)
				return true;
		}
		return false;
	}

	/**
	 * The three methods below all reduce to hasKey.
	 */
	public static boolean isAllowed(int fieldAcl, int[] aclList) {
		return hasKey(fieldAcl, aclList);
	}

	public static boolean hasAccess(int acl, int[] aclList) {
		return hasKey(acl, aclList);
	}

	public static boolean isGranted(int feature, int[] aclList) {
		return hasKey(feature, aclList);
	}
}
