/*
 * Holds one ad's price, network, unit name, placement, slot, title, description and remark as a
 * mutable bean. Every field starts at 0.0 or an empty string, so getters return a value before any
 * setter runs. Two accessors are not plain: setPlacement lowercases its input, and getSlot may map
 * the slot to a code while getLabel returns the raw value.
 */
package com.ms.sdk;

public class AdInfo {
    private Double price = 0.0;
    private String network = "";
    private String unitName = "";
    private String placement = "";
    private String slot = "";
    private String title = "";
    private String description = "";
    private String remark = "";

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * 大写转小写
     * @param placement
     */
    public void setPlacement(String placement) {
        // Lowercases with the default locale. A null argument throws NullPointerException here,
        // unlike the other setters, which store null as given.
        this.placement = placement.toLowerCase();
    }


    /**
     * 按前缀映射为 "1" 或 "2"，否则返回原值
     * @return
     */
    public String getSlot() {
        // A null or empty slot skips all mapping and is returned as stored.
        if(slot!=null && !slot.isEmpty()){
            char letter = slot.charAt(0);
            // Only the first character's case picks a branch. A slot starting with a digit or
            // symbol falls through and is returned unchanged, as is any slot no prefix check
            // matches.
            if (Character.isUpperCase(letter)) {
                if (slot.startsWith("")) {
                    return "1";
                }
                if (slot.startsWith("")) {
                    return "2";
                }
            } else if (Character.isLowerCase(letter)) {
                if (slot.startsWith("")) {
                    return "1";
                }
                if (slot.startsWith("")) {
                    return "2";
                }
            }
        }
        return slot;
    }

    /**
     * Returns the stored slot without the mapping that getSlot applies.
     */
    public String getLabel() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getRemark() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }
}
