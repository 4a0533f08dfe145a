package com.syvitia.sdk.account.socialcircle;

/**
 * Account relationship entity.
 * Links a third party relationship ID to an IGG ID.
 */
public class IGGAccountRelationship {

	/**
	 * The network that relationshipId belongs to.
	 */
	private IGGAcceptedNetwork type;
	/** IGG ID */
	private String iggId;
	/** Relationship ID */
	private String relationshipId;

	/**
	 * Creates an account relationship.
	 * @param acceptedNetwork AcceptedNetwork of the relationship ID.
	 * @param uniqueId Relationship ID.
	 * @return The account relationship.
	 */
	public static IGGAccountRelationship relationship(IGGAcceptedNetwork acceptedNetwork, String uniqueId) {

		// iggId stays null until setIGGId is called, which the finder does once the server returns
		// the match.
		IGGAccountRelationship relationship = new IGGAccountRelationship();

		relationship.setRelationshipId(uniqueId);
		relationship.setType(acceptedNetwork);

		return relationship;
	}

	/**
	 * IGG ID
	 * @return IGG ID
	 */
	public String getIGGId() {
		return iggId;
	}

	/**
	 * Relationship ID
	 * @return Relationship ID
	 */
	public String getRelationshipId() {
		return relationshipId;
	}

	/**
	 * AcceptedNetwork of relationship ID
	 * @return AcceptedNetwork of relationship ID
	 */
	public IGGAcceptedNetwork getType() {
		return type;
	}

	public void setIGGId(String iggId) {
		this.iggId = iggId;
	}

	/**
	 * Holds a single ID, despite the parameter name.
	 */
	public void setRelationshipId(String relationshipIds) {
		this.relationshipId = relationshipIds;
	}

	public void setType(IGGAcceptedNetwork type) {
		this.type = type;
	}
}
