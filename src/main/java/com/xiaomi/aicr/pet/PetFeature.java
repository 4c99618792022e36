package com.xiaomi.aicr.pet;

import com.tetras.pet.model.PetInfo;

/**
 * One pet found in a file, as the AI service returns it: the file, the cluster (group) it joined,
 * whether it is the group's best shot (bestFlag 1) and the pet's detection.
 */
public class PetFeature {
    public String filePath;
    public int groupId;
    public int bestFlag;
    public PetInfo petInfo;
}
