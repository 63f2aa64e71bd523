package town.dataserver.config;

/**
 * This Class contains the decoder ACL system
 */
public class ACL {
	/** No License */
	public static final byte NO_LICENSE = -1;
	/** License type OEM Open */
	public static final byte LIC_OEM_OPEN = 0;
	/** License type HP */
	public static final byte LIC_OEM_HP = 1;
	/** License type Dft4Lto OEM */
	public static final byte LIC_DFT4LTO_OEM = 2;
	/** License type Dft4Lto CV */
	public static final byte LIC_DFT4LTO_CV = 3;
	/** License type developer */
	public static final byte LIC_DEVELOPER = 111;

	/**
	 * Get the ACL for the given license
	 * 
	 * @param licenseType the license type
	 * @return acl scheme, the default one for unknown license types
	 */
	public int[] getACL(byte licenseType) {
		// Each license maps to a fresh array of submodule ids; callers may modify the result
		// without affecting later calls.
		int[] acl = null;
		switch (licenseType) {
		case LIC_OEM_OPEN:
			acl = buildOemOpenAcl();
			break;
		case LIC_OEM_HP:
			acl = buildOemHpAcl();
			break;
		case LIC_DFT4LTO_OEM:
			acl = buildDft4LtoOemAcl();
			break;
		case LIC_DFT4LTO_CV:
			acl = buildDft4LtoCvAcl();
			break;
		case LIC_DEVELOPER:
			acl = buildDeveloperAcl();
			break;

		// Any unlisted license, including NO_LICENSE, falls back to the default list of submodules
		// 0 to 19.
		default:
			acl = buildDefaultAcl();
			break;
		}
		return acl;
	}

	/**
	 * ACL for the Dft4Lto CV license
	 * 
	 * @return acl scheme
	 */
	private int[] buildDft4LtoCvAcl() {
		// Sixty sequential ids 0..59 are followed by three explicit entries, so the array holds 63
		// values and 0 appears twice.
		int[] acl = new int[63];
		for (int subModuleId = 0; subModuleId < 60; subModuleId++) {
			acl[subModuleId] = subModuleId;
		}
		acl[60] = 104;
		acl[61] = 34;
		acl[62] = 0;
		return acl;
	}

	/**
	 * ACL for the OEM
	 * 
	 * @return acl scheme
	 */
	private int[] buildDft4LtoOemAcl() {
		int[] acl = new int[40];
		for (int subModuleId = 0; subModuleId < 40; subModuleId++) {
			acl[subModuleId] = subModuleId;
		}
		return acl;
	}

	/**
	 * ACL for the Default
	 * 
	 * @return acl scheme
	 */
	private int[] buildDefaultAcl() {
		int[] acl = new int[20];
		for (int subModuleId = 0; subModuleId < 20; subModuleId++) {
			acl[subModuleId] = subModuleId;
		}
		return acl;
	}

	/**
	 * ACL for the HP license. This enables the modules 0 to 40.
	 * 
	 * @return acl scheme
	 */
	private int[] buildOemHpAcl() {
		// 41 entries, so ids 0 to 40 inclusive are enabled.
		int[] acl = new int[41];
		for (int subModuleId = 0; subModuleId < 41; subModuleId++) {
			acl[subModuleId] = subModuleId;
		}
		return acl;
	}

	/**
	 * ACL for the OEM License
	 * 
	 * @return acl scheme
	 */
	private int[] buildOemOpenAcl() {
		int[] acl = new int[30];
		for (int subModuleId = 0; subModuleId < 30; subModuleId++) {
			acl[subModuleId] = subModuleId;
		}
		return acl;
	}

	/**
	 * ACL for the Developer License. This enables the modules 1 to 255 and
	 * ends with 0.
	 * 
	 * @return acl scheme
	 */
	private int[] buildDeveloperAcl() {
		int[] acl = new int[256];
		// Ids are shifted by one, so slot 0 holds 1 and slot 254 holds 255; the final slot is set
		// to 0 below, making 0 the last entry.
		for (int subModuleId = 0; subModuleId < 255; subModuleId++) {
			acl[subModuleId] = subModuleId + 1;
		}
		acl[255] = 0;
		return acl;
	}

}
