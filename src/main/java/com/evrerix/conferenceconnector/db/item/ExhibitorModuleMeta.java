/*
 * Plain holder for three exhibitor display settings (booth number title, bio title and map), set
 * and read through accessors; unlike the item classes it does not extend ModuleItem.
 */
package com.evrerix.conferenceconnector.db.item;

/**
 * Exhibitors meta data
 */
public class ExhibitorModuleMeta {
    private String boothnumberTitle;
    private String bioTitle;
    private String map;

    public String getBoothnumberTitle() {
        return boothnumberTitle;
    }

    public void setBoothnumberTitle( String aBoothnumberTitle ) {
        boothnumberTitle = aBoothnumberTitle;
    }

    public String getBioTitle() {
        return bioTitle;
    }

    public void setBioTitle( String aBioTitle ) {
        bioTitle = aBioTitle;
    }

    public String getMap() {
        return map;
    }

    public void setMap( String aMap ) {
        map = aMap;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so an unset value prints as 'null'.
        StringBuilder sb = new StringBuilder( "ExhibitorModuleMeta{" );
        sb.append( "boothnumberTitle='" ).append( boothnumberTitle ).append( '\'' );
        sb.append( ", bioTitle='" ).append( bioTitle ).append( '\'' );
        sb.append( ", map='" ).append( map ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
