package com.xiaomi.aicr.pet;

/**
 * A stored pet feature (featureID) that the AI service moved to another group (groupId).
 */
public class PetStockUpdateInfo {
    public int groupId;
    public int featureID;
}
