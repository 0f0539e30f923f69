/*
 * Holds a server reply: code, optional typed data, optional message.
 */
package happy.entity

class AppResponse<T> {
    var code:Int = 0
    var data:T?=null
    var msg:String?=null
}
