/*
 * Mutable tab descriptor; tabId starts at 0, tabCount at 2.
 */
package happy.entity

class TabTitleInfo{

    var tabTitle :String? =null
    var tabId=0
    var tabCount=2
    var tabAction :String? =null


    constructor(tabTitle: String?) {
        this.tabTitle = tabTitle
    }

    constructor()
}
