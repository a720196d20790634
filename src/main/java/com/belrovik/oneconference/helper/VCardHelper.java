/*
 * Builds vCard 4.0 text from up to five optional fields set through the put methods.
 * getVCardString always emits the BEGIN/VERSION and END lines and adds a property line only for
 * each field that is non-null and non-empty, so the fields can be set in any order and unset ones
 * are left out.
 */
package com.belrovik.oneconference.helper;

public class VCardHelper {

    private String name;
    private String title;
    private String org_unit;
    private String phone;
    private String email;

    public void putName(String x){this.name = x;}
    public void putTitle(String x){this.title = x;}
    public void putOrgUnit(String x){this.org_unit = x;}
    public void putPhone(String x){this.phone = x;}
    public void putEmail(String x){this.email = x;}

    /**
     * Both null and "" count as invalid; a whitespace-only string such as " " passes.
     */
    public boolean isValidContent(String content){
        if (content == null || content.isEmpty()){
            return false;
        } else {
            return true;
        }
    }

    public String getVCardString(){

        // Each += builds a new String; the line order below fixes the property order in the
        // output.
        String VCardString = "";

        VCardString += "BEGIN:VCARD\nVERSION:4.0\n";
        // The structured N property gets the name in its given-name component with the family name
        // empty, followed by the formatted FN line.
        if (isValidContent(name)) VCardString += "N:;" +name+ ";;;\n";
        if (isValidContent(name)) VCardString += "FN:" +name+ "\n";
        if (isValidContent(title)) VCardString += "TITLE:" +title+ "\n";
        if (isValidContent(org_unit)) VCardString += "ORG:" +org_unit+ "\n";
        if (isValidContent(phone)) VCardString += "TEL;TYPE=work,VOICE:" +phone+ "\n";
        if (isValidContent(email)) VCardString += "EMAIL:" +email+ "\n";
        VCardString += "END:VCARD\n";

        return VCardString;

    }

}
