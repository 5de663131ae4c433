package dk.velberel.commonmodules.logincomponent.utils.helpers

class StringHelper {
    companion object{
        fun getInitials(str:String):String{
            // Empty pieces from repeated spaces are skipped, so "Ann  Lee" gives "AL", and an empty
            // or blank name gives "".
            return str.split(' ')
                .mapNotNull { it.firstOrNull()?.toString() }
                .fold("") { acc, s -> acc + s }
        }
    }

}
