/*
 * Holds a BOM head's material fields and the matching entry-side fields, all as strings. compare
 * checks five head fields: material, configuredcode, version, replaceno and auxproperty. equals
 * also checks material_id and every entry-side field, and hashCode hashes all twelve fields. So
 * two beans can pass compare yet differ under equals, while beans equal under equals always hash
 * alike.
 */
package kd.mmc.fmm.business.bom;

import java.util.Objects;

/**
 * <p>A material of a BOM (head or entry) as the nesting check compares it.</p>
 */
public class BomBeanUtil {

    private String material;
    private String material_id;
    private String configuredcode;
    private String version;
    private String replaceno;
    private String auxproperty;
    /**
     * The entry* fields mirror the head-side fields for the entry material; compare ignores all
     * six of them, so only equals and hashCode see them.
     */
    private String entrymaterialid;
    private String entrymaterialid_id;
    private String entryconfiguredcode;
    private String entryversion;
    private String entryreplaceno;
    private String entryauxproperty;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getConfiguredcode() {
        return configuredcode;
    }

    public void setConfiguredcode(String configuredcode) {
        this.configuredcode = configuredcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReplaceno() {
        return replaceno;
    }

    public void setReplaceno(String replaceno) {
        this.replaceno = replaceno;
    }

    public String getAuxproperty() {
        return auxproperty;
    }

    public void setAuxproperty(String auxproperty) {
        this.auxproperty = auxproperty;
    }

    public String getEntrymaterialid() {
        return entrymaterialid;
    }

    public void setEntrymaterialid(String entrymaterialid) {
        this.entrymaterialid = entrymaterialid;
    }

    public String getEntrymaterialid_id() {
        return entrymaterialid_id;
    }

    public void setEntrymaterialid_id(String entrymaterialid_id) {
        this.entrymaterialid_id = entrymaterialid_id;
    }

    public String getEntryconfiguredcode() {
        return entryconfiguredcode;
    }

    public void setEntryconfiguredcode(String entryconfiguredcode) {
        this.entryconfiguredcode = entryconfiguredcode;
    }

    public String getEntryversion() {
        return entryversion;
    }

    public void setEntryversion(String entryversion) {
        this.entryversion = entryversion;
    }

    public String getEntryreplaceno() {
        return entryreplaceno;
    }

    public void setEntryreplaceno(String entryreplaceno) {
        this.entryreplaceno = entryreplaceno;
    }

    public String getEntryauxproperty() {
        return entryauxproperty;
    }

    public void setEntryauxproperty(String entryauxproperty) {
        this.entryauxproperty = entryauxproperty;
    }

    /**
     * <p>whether the other bean stands for the same material.</p>
     *
     * @param other other
     * @return same material, configuredcode, version, replaceno and auxproperty
     */
    public boolean compare(BomBeanUtil other) {
        // Objects.equals counts two nulls as equal, so two beans with all five fields unset
        // compare true; other must not be null, or reading its fields throws NullPointerException.
        return Objects.equals(material, other.material) && Objects.equals(configuredcode, other.configuredcode)
                && Objects.equals(version, other.version) && Objects.equals(replaceno, other.replaceno)
                && Objects.equals(auxproperty, other.auxproperty);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false instead of throwing;
        // subclasses of the bean are accepted too.
        if (!(o instanceof BomBeanUtil)) {
            return false;
        }
        BomBeanUtil other = (BomBeanUtil) o;
        // Reuses compare for the five head fields, then checks the remaining seven. For example,
        // two beans alike in everything but entryversion pass compare but are not equal here.
        return compare(other) && Objects.equals(material_id, other.material_id)
                && Objects.equals(entrymaterialid, other.entrymaterialid)
                && Objects.equals(entrymaterialid_id, other.entrymaterialid_id)
                && Objects.equals(entryconfiguredcode, other.entryconfiguredcode)
                && Objects.equals(entryversion, other.entryversion) && Objects.equals(entryreplaceno, other.entryreplaceno)
                && Objects.equals(entryauxproperty, other.entryauxproperty);
    }

    @Override
    public int hashCode() {
        // Covers the same twelve fields that equals checks, which keeps equal beans hashing alike.
        // A bean changed after it is put in a hash set or map will no longer be found there.
        return Objects.hash(material, material_id, configuredcode, version, replaceno, auxproperty,
                entrymaterialid, entrymaterialid_id, entryconfiguredcode, entryversion, entryreplaceno, entryauxproperty);
    }
}
