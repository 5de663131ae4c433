package dk.velberel.commonmodules.logincomponent.utils.helpers

class StringHelper {
    companion object{
        fun getInitials(str:String):String{
            // Empty pieces from repeated spaces are skipped, so "Ann  Lee" gives "AL".
            return str.split(' ')
                .mapNotNull { it.firstOrNull()?.toString() }
                .reduce { acc, s -> acc + s }
        }
    }

}
